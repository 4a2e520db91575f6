package com.cl.bdj.security;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.FileUtil;

/**
 * The revocation list of online certificates (CERTIFICATE/online.crl, a copy cached by the player).
 * Layout, big-endian:
 *   4 bytes  version (a newer list has a higher one)
 *   4 bytes  count, then count times 4 bytes: a revoked owner id
 *   the rest: the BDA's SHA1withRSA signature of all the bytes before it
 * Only a list whose signature verifies counts; the newer of the cached and the disc's list is
 * used, and a newer disc list replaces the cached one.
 */
public class OnlineCRL
{
    private int[] m_Revoked = new int[0];

    public OnlineCRL(File cached, File disc)
    {
        byte[] c = FileUtil.readFile(cached);
        byte[] d = FileUtil.readFile(disc);
        int cv = version(c);
        int dv = version(d);
        byte[] use = dv > cv ? d : c;
        if (dv > cv)
        {
            try
            {
                FileOutputStream os = new FileOutputStream(cached);
                os.write(d);
                os.close();
            }
            catch (IOException e)
            {
                BDJTrace.printStack(e.getStackTrace());
            }
        }
        if (null != use && version(use) >= 0)
        {
            m_Revoked = new int[readInt(use, 4)];
            for (int i = 0; i < m_Revoked.length; i++)
                m_Revoked[i] = readInt(use, 8 + 4 * i);
        }
    }

    public boolean isRevoked(int ownerID)
    {
        for (int i = 0; i < m_Revoked.length; i++)
        {
            if (m_Revoked[i] == ownerID)
                return true;
        }
        return false;
    }

    /** The version of a list whose signature verifies, else -1. */
    private static int version(byte[] crl)
    {
        if (null == crl || crl.length < 8)
            return -1;
        int signed = 8 + 4 * readInt(crl, 4);
        if (signed < 8 || signed > crl.length)
            return -1;
        byte[] data = new byte[signed];
        byte[] sig = new byte[crl.length - signed];
        System.arraycopy(crl, 0, data, 0, signed);
        System.arraycopy(crl, signed, sig, 0, sig.length);
        return BDJSecurityUtil.verifyWithBDAPublicKey(data, sig) ? readInt(crl, 0) : -1;
    }

    private static int readInt(byte[] b, int off)
    {
        try
        {
            return new DataInputStream(new ByteArrayInputStream(b, off, 4)).readInt();
        }
        catch (IOException e)
        {
            return -1;
        }
    }

}
