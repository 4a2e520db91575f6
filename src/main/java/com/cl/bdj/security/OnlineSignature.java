package com.cl.bdj.security;

import java.security.PublicKey;
import java.security.Signature;

import com.cl.bdj.util.BDJTrace;

/**
 * The disc's online signature (CERTIFICATE/online.sig): the whole file is the content owner's
 * SHA1withRSA signature of the disc root certificate file (CERTIFICATE/app.discroot.crt).
 */
public class OnlineSignature
{
    private byte[] m_Signature;

    public OnlineSignature(byte[] data)
    {
        if (null == data)
            throw new IllegalArgumentException("no online signature");
        m_Signature = data;
    }

    /** True when the signature of the disc root certificate verifies with the owner's key. */
    public boolean verify(byte[] discRootCert, PublicKey ownerKey)
    {
        try
        {
            Signature s = Signature.getInstance("SHA1withRSA");
            s.initVerify(ownerKey);
            s.update(discRootCert);
            return s.verify(m_Signature);
        }
        catch (Exception e)
        {
            BDJTrace.printStack(e.getStackTrace());
            return false;
        }
    }
}
