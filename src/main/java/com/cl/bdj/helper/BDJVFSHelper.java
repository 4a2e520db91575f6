package com.cl.bdj.helper;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.FileUtil;

import java.io.File;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Signature;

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

	/**
	 * Command 22: 0 when BDJSecurityUtil.BUMFFormatChecker accepts the manifest for a running
	 * application (checked on that application's thread, where its context is current) and the
	 * signature file, the disc root key's SHA1withRSA signature of the manifest, verifies with the
	 * disc root certificate; -1 when the checker refuses, -2 when the signature does not verify.
	 */
	public int VerifyBUMF(final String szManifest, String szSignature)
	{
		final boolean[] accepted = new boolean[1];
		BDJAppManager.getInstance().postEventToActiveApps(new BDJUserEventObject()
		{
			public void callEvent()
			{
				if (!accepted[0])
					accepted[0] = ((Boolean) AccessController.doPrivileged(new PrivilegedAction()
					{
						public Object run()
						{
							try
							{
								return Boolean.valueOf(BDJSecurityUtil.BUMFFormatChecker(szManifest));
							}
							catch (Exception e)
							{
								BDJTrace.printStack(e.getStackTrace());
								return Boolean.FALSE;
							}
						}
					})).booleanValue();
			}

			public void release()
			{
			}
		}, 5000);
		if (!accepted[0])
			return -1;
		try
		{
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(BDJAppManager.loadCertificateFile()[0].getPublicKey());
			sig.update(FileUtil.readFile(new File(szManifest)));
			return sig.verify(FileUtil.readFile(new File(szSignature))) ? 0 : -2;
		}
		catch (Exception e)
		{
			BDJTrace.printStack(e.getStackTrace());
			return -2;
		}
	}

	public native boolean CheckIntegrity(String szPath);

	public native void returnToDiscPackage(boolean bNotify);
}
