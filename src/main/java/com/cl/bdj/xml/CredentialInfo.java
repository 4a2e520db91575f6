package com.cl.bdj.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;

import sun.misc.BASE64Decoder;

/**
 * A credential: in a permission request file, a grant of files of another organisation's storage
 * (persistentfilecredential for the application data area, bd-bindingunitareacredential for the
 * binding unit data area):
 *   <grantoridentifier id="0x..."/>  <expirationdate date="dd/MM/yyyy"/>
 *   <filename read="true" write="false">path relative to the storage root</filename> ...
 *   <signature>base64</signature>  <certchainfileid>n</certchainfileid>
 * The grantor's certificate (first of the chain) is the file "dvb.certificates.n" (DER or PEM) in
 * the application's base directory. The signature is the grantor's SHA1withRSA signature of the
 * UTF-8 text  granteeOrg;granteeApp;grantorId;expirationDate;  followed by  name,read,write;  per
 * file (ids in lower-case hex without 0x). In a manifest a credential only has an id and the
 * SHA-1 hex of its grantor's certificate.
 */
public class CredentialInfo
{
    private static final byte[] SHA1_DIGEST_INFO = { 0x30, 0x21, 0x30, 0x09, 0x06, 0x05, 0x2b, 0x0e, 0x03, 0x02, 0x1a, 0x05, 0x00, 0x04, 0x14 };

    public ArrayList m_FileList = new ArrayList();
    public ArrayList m_ReadPermList = new ArrayList();
    public ArrayList m_WritePermList = new ArrayList();
    public int m_credentialID = -1;
    public String m_grantorHash;

    String m_GrantorID;
    String m_ExpirationDate;
    String m_Signature;
    String m_CertChainFileID;
    private MessageDigest m_Digest;

    public CredentialInfo()
    {
        try
        {
            m_Digest = MessageDigest.getInstance("SHA1");
        }
        catch (Exception e)
        {
            BDJTrace.printStack(e.getStackTrace());
        }
    }

    public void setGrantorHash(String hash)
    {
        m_grantorHash = hash;
    }

    public void resetDigest()
    {
        m_Digest.reset();
    }

    /** True when the credential has not expired and its signature verifies with the grantor's certificate (of m_grantorHash when set). */
    public boolean verifySignature(int orgID, int appID, MainXletContext context)
    {
        try
        {
            Date end = new SimpleDateFormat("dd/MM/yyyy").parse(m_ExpirationDate);
            if (System.currentTimeMillis() >= end.getTime() + 24L * 3600 * 1000)
                return false;
            X509Certificate cert = getGrantorCertificate(context);
            if (null == cert)
                return false;
            if (null != m_grantorHash
                    && !m_grantorHash.equalsIgnoreCase(BDJSecurityUtil.getHexFormDigest(cert.getEncoded(), "SHA1")))
                return false;
            StringBuffer sb = new StringBuffer();
            sb.append(Integer.toHexString(orgID)).append(';').append(Integer.toHexString(appID)).append(';');
            sb.append(m_GrantorID).append(';').append(m_ExpirationDate).append(';');
            for (int i = 0; i < m_FileList.size(); i++)
                sb.append(m_FileList.get(i)).append(',').append(m_ReadPermList.get(i)).append(',').append(m_WritePermList.get(i)).append(';');
            m_Digest.update(sb.toString().getBytes("UTF-8"));
            Signature s = Signature.getInstance("NONEwithRSA");
            s.initVerify(cert.getPublicKey());
            s.update(SHA1_DIGEST_INFO);
            s.update(m_Digest.digest());
            return s.verify(new BASE64Decoder().decodeBuffer(m_Signature));
        }
        catch (Exception e)
        {
            BDJTrace.info("credential does not verify: " + e);
            return false;
        }
    }

    public X509Certificate getGrantorCertificate(MainXletContext context)
    {
        if (null == context || null == m_CertChainFileID)
            return null;
        try
        {
            InputStream in = new FileInputStream(new File(context.getBaseDirectory(), "dvb.certificates." + m_CertChainFileID));
            Object[] certs = CertificateFactory.getInstance("X.509").generateCertificates(in).toArray();
            in.close();
            return certs.length > 0 ? (X509Certificate) certs[0] : null;
        }
        catch (Exception e)
        {
            BDJTrace.info("no grantor certificate: " + e);
            return null;
        }
    }
}
