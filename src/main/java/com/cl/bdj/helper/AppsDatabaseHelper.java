package com.cl.bdj.helper;

public final class AppsDatabaseHelper
{
	/** One row {orgId, appId, binding, autostart} per application of the title, which becomes the current one. */
	public static native int[][] getTitleAppList(int nTitleNumber);

	public static native String getAppJarCacheBase(int nOrgID, int nAppID);

	public static native String getAppBaseDirectory(int nOrgID, int nAppID);

	public static native String getAppClassname(int nOrgID, int nAppID);

	/** {"jar"|"dir", name} for each entry of the JAR cache. */
	public static native String[][] getAppCacheInfo();

	public static native String getAppCacheBase();

	/** ';'-separated folders under the disc root the applications may read. */
	public static native String getFileAccessInfo();
}
