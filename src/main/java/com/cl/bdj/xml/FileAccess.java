package com.cl.bdj.xml;

/** A file or folder named by a credential. */
public class FileAccess
{
    public String m_szFilePath;
}
