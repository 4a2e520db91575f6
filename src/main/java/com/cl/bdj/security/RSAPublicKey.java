package com.cl.bdj.security;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.spec.RSAPublicKeySpec;

/** An RSA public key given by its modulus and public exponent. */
public class RSAPublicKey implements java.security.interfaces.RSAPublicKey
{
    private BigInteger m_Modulus;
    private BigInteger m_Exponent;

    public RSAPublicKey(BigInteger modulus, BigInteger exponent)
    {
        m_Modulus = modulus;
        m_Exponent = exponent;
    }

    public BigInteger getModulus()
    {
        return m_Modulus;
    }

    public BigInteger getPublicExponent()
    {
        return m_Exponent;
    }

    public String getAlgorithm()
    {
        return "RSA";
    }

    public String getFormat()
    {
        return "X.509";
    }

    /** The X.509 SubjectPublicKeyInfo encoding; null for a key that is not a valid RSA key. */
    public byte[] getEncoded()
    {
        try
        {
            return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(m_Modulus, m_Exponent)).getEncoded();
        }
        catch (Exception e)
        {
            return null;
        }
    }
}
