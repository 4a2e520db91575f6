package com.cl.bdj.xml;

/** An asset of a binding-unit manifest: the virtual package file, the binding unit data area file, the credential id (-1 none). */
public class AssetInfo
{
    public String m_VPFilename;
    public String m_BUDAFile;
    public int m_CredentialID;

    AssetInfo(String vpFile, String budaFile, int credentialID)
    {
        m_VPFilename = vpFile;
        m_BUDAFile = budaFile;
        m_CredentialID = credentialID;
    }
}
