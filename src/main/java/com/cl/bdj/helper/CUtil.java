package com.cl.bdj.helper;

import java.security.AccessControlContext;
import java.security.AllPermission;

public final class CUtil
{
	private static final AllPermission ALL = new AllPermission();

	public static native String getCRLCachePath();

	public static native void outputDebugString(String szText);

	/** Only a context without an application's domain holds AllPermission (see BDJAppManager.initialize). */
	public static boolean isPrivileged(AccessControlContext context)
	{
		try
		{
			context.checkPermission(ALL);
			return true;
		}
		catch (SecurityException e)
		{
			return false;
		}
	}
}
