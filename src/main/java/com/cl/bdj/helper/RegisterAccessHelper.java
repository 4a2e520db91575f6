package com.cl.bdj.helper;

/**
 * The player status registers (PSR).
 */
public final class RegisterAccessHelper
{
	private RegisterAccessHelper()
	{
	}

	public static native int getPSR(int nNumber);

	/** The player version: the low 16 bits of PSR 31. */
	public static int getPlayerVersion()
	{
		return getPSR(31) & 0xFFFF;
	}
}
