package com.cl.bdj.xml;

import java.security.PermissionCollection;
import java.util.ArrayList;

/** The grants of an application's permission request file (all false when it has none). */
public class XMLInformation
{
    public boolean m_bCanAccessFile;
    public boolean m_bCanControlAppLifeCycle;
    public boolean m_bCanSelectTitle;
    public boolean m_bCanReadPreference;
    public boolean m_bCanWritePreference;
    public boolean m_bCanDripFeed;
    public boolean m_bCanUseVFS;
    public boolean m_bHasDefaultISP;
    /** phone numbers the application may dial ("" any, a trailing '*' a prefix) */
    public ArrayList m_PhoneNumber = new ArrayList();
    /** SocketPermissions of the network hosts; null when none is granted */
    public PermissionCollection m_networkPermission;
}
