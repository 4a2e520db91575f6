package com.cl.bdj.security;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.PublicKey;

/**
 * The disc's online certificate (CERTIFICATE/online.crt), issued by the BDA to the content owner.
 * Layout, big-endian:
 *   4 bytes  owner id
 *   2 bytes  n, then n bytes: modulus of the owner's RSA public key (unsigned)
 *   2 bytes  e, then e bytes: its public exponent (unsigned)
 *   the rest: the BDA's SHA1withRSA signature of all the bytes before it
 */
public class OnlineCertificate
{
    private int m_OwnerID;
    private PublicKey m_OwnerKey;
    private byte[] m_Signed;
    private byte[] m_Signature;

    public OnlineCertificate(byte[] data) throws IOException
    {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
        m_OwnerID = in.readInt();
        BigInteger n = new BigInteger(1, readField(in));
        BigInteger e = new BigInteger(1, readField(in));
        m_OwnerKey = new RSAPublicKey(n, e);
        int signedLength = data.length - in.available();
        m_Signed = new byte[signedLength];
        System.arraycopy(data, 0, m_Signed, 0, signedLength);
        m_Signature = new byte[in.available()];
        in.readFully(m_Signature);
    }

    static byte[] readField(DataInputStream in) throws IOException
    {
        byte[] b = new byte[in.readUnsignedShort()];
        in.readFully(b);
        return b;
    }

    /** True when the BDA signature verifies. */
    public boolean verify()
    {
        return BDJSecurityUtil.verifyWithBDAPublicKey(m_Signed, m_Signature);
    }

    public PublicKey getOwnerPublicKey()
    {
        return m_OwnerKey;
    }

    public int getOwnerID()
    {
        return m_OwnerID;
    }
}
