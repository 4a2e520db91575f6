/*
 * Keeps per-file attributes in memory in a Properties table keyed by absolute path, and rewrites
 * the whole table file on every change. store() loads the table lazily and loads it again whenever
 * the configured root names another file. getFileAttributes2 parses a record into a new object,
 * and setFileAttributes2 formats one and saves the table. Both are static synchronized, which
 * serializes every use of the shared table. store() must run before each write because it sets the
 * file that the write goes to.
 */
package org.dvb.io.persistent;

import com.cl.bdj.util.BDJTrace;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Date;
import java.util.Properties;

import org.dvb.application.AppID;

/**
 * Attributes of a persistent file: expiration date, access rights, priority and owner.
 * They persist in one store, the file ".fileattributes" in the application data area root
 * (dvb.persistent.root), a properties file: absolute path = "oid aid rights priority expiry",
 * rights six 0/1 digits in FileAccessPermissions order, ids hex, expiry in ms (0 none).
 * Applications cannot write it: the root itself is never writable to them.
 */
public class FileAttributes
{
    /**
     * Shared by every instance; null until the first lookup, and replaced when the root changes.
     */
    private static Properties s_Store = null;
    /**
     * The file that s_Store was loaded from; the privileged write saves to this file.
     */
    private static File s_StoreFile = null;

    private Date m_Expiration;
    private FileAccessPermissions m_Permissions;
    private int m_Priority;
    private AppID m_Owner;

    public FileAttributes(Date expirationDate, FileAccessPermissions permissions, int priority)
    {
        m_Expiration = expirationDate;
        m_Permissions = permissions;
        m_Priority = priority;
    }

    public FileAccessPermissions getPermissions()
    {
        return m_Permissions;
    }

    /** The attributes of an existing file; null when it has none. */
    public static FileAttributes getFileAttributes(File f) throws IOException
    {
        // A missing file fails here, while an existing file without a record returns null instead.
        if (!f.exists())
            throw new IOException("no such file: " + f);
        // getPath may be relative; key() resolves it against the current directory.
        return getFileAttributes2(f.getPath());
    }

    private AppID getOwner()
    {
        return m_Owner;
    }

    private void setOwner(AppID owner)
    {
        m_Owner = owner;
    }

    private static synchronized FileAttributes getFileAttributes2(String path)
    {
        String v = store().getProperty(key(path));
        if (null == v)
            return null;
        // Fields by index: 0 is OID and 1 is AID, both in hex; 2 is the rights digits, 3 the
        // priority and 4 the expiry. Any rights digit other than '1' counts as false.
        String[] s = v.split(" ");
        boolean[] r = new boolean[6];
        for (int i = 0; i < 6; i++)
            r[i] = s[2].charAt(i) == '1';
        // An expiry of 0 means no expiration and becomes a null Date.
        long exp = Long.parseLong(s[4]);
        FileAttributes a = new FileAttributes(0 == exp ? null : new Date(exp), new FileAccessPermissions(r[0], r[1], r[2], r[3], r[4], r[5]),
                Integer.parseInt(s[3]));
        // OID is parsed through Long, so an 8-digit hex value with the top bit set, such as
        // ffffffff, parses and then casts to -1 instead of throwing NumberFormatException.
        a.m_Owner = new AppID((int) Long.parseLong(s[0], 16), Integer.parseInt(s[1], 16));
        return a;
    }

    private static synchronized void setFileAttributes2(String path, FileAttributes a)
    {
        FileAccessPermissions p = a.m_Permissions;
        boolean[] r = { p.hasReadWorldAccessRight(), p.hasWriteWorldAccessRight(), p.hasReadOrganisationAccessRight(),
                p.hasWriteOrganisationAccessRight(), p.hasReadApplicationAccessRight(), p.hasWriteApplicationAccessRight() };
        StringBuffer bits = new StringBuffer();
        for (int i = 0; i < 6; i++)
            bits.append(r[i] ? '1' : '0');
        // A missing owner is written as "0 0", so it reads back as AppID(0, 0), not null.
        String owner = null == a.m_Owner ? "0 0" : Integer.toHexString(a.m_Owner.getOID()) + " " + Integer.toHexString(a.m_Owner.getAID());
        // Calling store() here also sets s_StoreFile for the write below. For example, owner
        // 1a.4001, rights 101010, priority 5 and no expiry give "1a 4001 101010 5 0".
        store().setProperty(key(path), owner + " " + bits + " " + a.m_Priority + " " + (null == a.m_Expiration ? 0 : a.m_Expiration.getTime()));
        // Runs privileged, so only this class's permissions are checked for the write, not the
        // calling application's.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    // Creates the root directory if it is absent, so the first write can succeed.
                    s_StoreFile.getParentFile().mkdirs();
                    FileOutputStream os = new FileOutputStream(s_StoreFile);
                    s_Store.store(os, null);
                    os.close();
                }
                catch (Throwable e)
                {
                    // A failed write is only logged. The record stays in memory but is absent from
                    // any later reload of the file.
                    BDJTrace.error("Cannot store file attributes: " + e);
                    BDJTrace.printStack(e.getStackTrace());
                }
                return null;
            }
        });
    }

    private static String key(String path)
    {
        String k = new File(path).getAbsolutePath();
        // Trailing separators are stripped so "/a/b/" and "/a/b" share one key; the length > 1
        // test keeps the root "/" intact.
        while (k.length() > 1 && k.endsWith(File.separator))
            k = k.substring(0, k.length() - 1);
        return k;
    }

    private static Properties store()
    {
        return (Properties) AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                // Falls back to the temporary directory when dvb.persistent.root is unset.
                String root = System.getProperty("dvb.persistent.root", System.getProperty("java.io.tmpdir"));
                File f = new File(root, ".fileattributes");
                // Comparing files makes a changed root property take effect on the next call.
                if (null == s_Store || !f.equals(s_StoreFile))
                {
                    s_StoreFile = f;
                    s_Store = new Properties();
                    // A missing or unreadable file leaves an empty table, so every lookup then
                    // returns null.
                    try
                    {
                        FileInputStream is = new FileInputStream(f);
                        s_Store.load(is);
                        is.close();
                    }
                    catch (IOException e)
                    {
                        // no attributes stored yet
                    }
                }
                return s_Store;
            }
        });
    }
}
