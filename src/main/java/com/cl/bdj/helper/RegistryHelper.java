/*
 * Static native reads of the player's settings: debug and trace switches, a security-ignore flag,
 * a decoder choice and the trace mode of the playlist player.
 */
package com.cl.bdj.helper;

public final class RegistryHelper
{
	public static native boolean isDebugLogEnabled();

	public static native boolean isMonitorFreeMemory();

	public static native boolean isTraceKeyEvent();

	public static native boolean isTraceVFSManager();

	public static native boolean isIgnoreSecurity();

	public static native boolean isLogBDFeature();

	public static native boolean isTraceSecurityManager();

	public static native boolean isUseComboDec();

	public static native int getTraceModeOfPlayListPlayer();
}
