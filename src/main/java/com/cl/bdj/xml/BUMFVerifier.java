package com.cl.bdj.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.security.Signature;
import java.security.cert.X509Certificate;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;

/**
 * The logic of BDJVFSHelper.VerifyBUMF (cmd 22): 0 when BDJSecurityUtil.BUMFFormatChecker accepts
 * the manifest for a running application of the current title (run on a thread of that
 * application, so it reads that application's context) and the signature file, the disc root
 * key's SHA1withRSA signature of the manifest file, verifies with the disc root certificate.
 * -1 otherwise.
 */
public final class BUMFVerifier
{
    private BUMFVerifier()
    {
    }

    public static int verify(final String manifest, String signature)
    {
        final boolean[] checked = new boolean[2];
        ThreadGroup top = Thread.currentThread().getThreadGroup();
        while (null != top.getParent())
            top = top.getParent();
        ThreadGroup[] groups = new ThreadGroup[top.activeGroupCount() + 16];
        int n = top.enumerate(groups, true);
        for (int i = 0; i < n && !checked[0]; i++)
        {
            Thread t = new Thread(groups[i], "BUMF check")
            {
                public void run()
                {
                    MainXletContext c = MainXletContext.getCurrentContext();
                    if (null == c || c.isDisposed())
                        return;
                    checked[0] = true;
                    // the middleware reads the files, whoever started the check
                    AccessController.doPrivileged(new PrivilegedAction()
                    {
                        public Object run()
                        {
                            try
                            {
                                checked[1] = BDJSecurityUtil.BUMFFormatChecker(manifest);
                            }
                            catch (Exception e)
                            {
                                BDJTrace.info("BUMF check: " + e);
                            }
                            return null;
                        }
                    });
                }
            };
            try
            {
                t.start();
                t.join();
            }
            catch (Exception e)
            {
                // a group that is being destroyed
            }
        }
        if (!checked[1])
            return -1;
        try
        {
            X509Certificate[] root = BDJAppManager.loadCertificateFile();
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(root[0].getPublicKey());
            s.update(read(manifest));
            return s.verify(read(signature)) ? 0 : -1;
        }
        catch (Exception e)
        {
            BDJTrace.info("BUMF signature: " + e);
            return -1;
        }
    }

    private static byte[] read(String path) throws java.io.IOException
    {
        File f = new File(path);
        byte[] b = new byte[(int) f.length()];
        InputStream in = new FileInputStream(f);
        int off = 0;
        while (off < b.length)
        {
            int r = in.read(b, off, b.length - off);
            if (r < 0)
                break;
            off += r;
        }
        in.close();
        return b;
    }
}
