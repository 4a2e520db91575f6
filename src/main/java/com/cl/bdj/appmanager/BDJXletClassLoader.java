package com.cl.bdj.appmanager;

import com.cl.bdj.util.FileUtil;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.AccessController;
import java.security.CodeSource;
import java.security.Permissions;
import java.security.PrivilegedAction;
import java.security.ProtectionDomain;
import java.security.cert.Certificate;

/**
 * Loads one application's classes from its base directory in the JAR cache. The parent is the
 * boot loader (middleware, platform APIs, JMF). Classes in the packages the security manager
 * guards (checkPackageDefinition) are never defined here.
 */
final class BDJXletClassLoader extends ClassLoader
{
    private final File m_Base;
    private final ProtectionDomain m_Domain;

    BDJXletClassLoader(String baseDirectory) throws MalformedURLException
    {
        super(null);
        m_Base = new File(baseDirectory);
        // Application code: no permissions of its own, the security manager decides.
        m_Domain = new ProtectionDomain(new CodeSource(m_Base.toURI().toURL(), (Certificate[]) null), new Permissions());
    }

    protected Class findClass(String name) throws ClassNotFoundException
    {
        int dot = name.lastIndexOf('.');
        SecurityManager sm = System.getSecurityManager();
        if (dot > 0 && null != sm)
            sm.checkPackageDefinition(name.substring(0, dot + 1));
        final File f = new File(m_Base, name.replace('.', '/') + ".class");
        byte[] data = (byte[]) AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                return FileUtil.readFile(f);
            }
        });
        if (null == data)
            throw new ClassNotFoundException(name);
        return defineClass(name, data, 0, data.length, m_Domain);
    }

    protected URL findResource(String name)
    {
        final File f = new File(m_Base, name);
        return (URL) AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                try
                {
                    return f.isFile() ? f.toURI().toURL() : null;
                } catch (MalformedURLException e)
                {
                    return null;
                }
            }
        });
    }
}
