/*
 * Static native queries about the current disc and title: the disc ids, the title numbers,
 * playlist access per title, and a notice for an invalid online certificate.
 */
package com.cl.bdj.helper;

public final class BDJTitleInfoHelper
{
	public static native String getCurrentDiscIdFromC();

	public static native String getCurrent32LengthDiscIDFromC();

	public static native int getCurrentTitleNumberFromC();

	/** The numbers of the disc's titles. */
	public static native int[] getTitleNumbersFromC();

	public static native boolean checkPlayListAccessible(int nTitle, int nPlayList);

	public static native void notifyInvalidOnlineCertificate();
}
