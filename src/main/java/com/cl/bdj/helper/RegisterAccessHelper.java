package com.cl.bdj.helper;

public final class RegisterAccessHelper
{
	public static native int getPSR(int nNumber);

	/** The player version: the low 16 bits of PSR 31. */
	public static int getPlayerVersion()
	{
		return getPSR(31) & 0xFFFF;
	}
}
