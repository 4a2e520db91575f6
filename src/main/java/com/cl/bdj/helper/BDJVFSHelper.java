package com.cl.bdj.helper;

public class BDJVFSHelper
{
	private static BDJVFSHelper s_Instance = null;

	private BDJVFSHelper()
	{
	}

	public static synchronized BDJVFSHelper getInstance()
	{
		if (null == s_Instance)
			s_Instance = new BDJVFSHelper();
		return s_Instance;
	}

	/** 1 disc / VFS, 2 application data area, 3 binding unit data area; null before initStorageRoot. */
	public native String getStorageRoot(int nType);

	public native void initStorageRoot();

	public native int getDiscType();

	/** [0] organisation id (8 hex digits), [1] disc id (32 hex digits). */
	public native String[] getDiscInfo();

	public native void setVFSState(int nState);

	public native int VerifyBUMF(String szManifest, String szSignature);

	public native boolean CheckIntegrity(String szPath);

	public native void returnToDiscPackage(boolean bNotify);
}
