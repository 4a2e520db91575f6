package com.cl.bdj.xml;

/** A file or folder named by a credential. */
public class FileAccess
{
    public String m_szFilePath;

    public FileAccess(String path)
    {
        m_szFilePath = path;
    }
}
