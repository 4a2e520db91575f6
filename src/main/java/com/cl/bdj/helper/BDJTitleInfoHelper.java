package com.cl.bdj.helper;

/**
 * Disc and title facts of the native player.
 */
public final class BDJTitleInfoHelper
{
	private BDJTitleInfoHelper()
	{
	}

	public static native String getCurrentDiscIdFromC();

	public static native String getCurrent32LengthDiscIDFromC();

	public static native int getCurrentTitleNumberFromC();

	public static native boolean checkPlayListAccessible(int nTitle, int nPlayList);

	public static native void notifyInvalidOnlineCertificate();
}
