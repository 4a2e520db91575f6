/*
 * Keeps one manager that launches, pauses, resumes and destroys applications, each a
 * MainXletContext whose calls run on its own thread. initialize must come first: it fixes the
 * middleware thread group, installs a Policy that grants everything and installs the BD-J security
 * manager. The title and disc methods compare the title's application list from AppsDatabaseHelper
 * with the active contexts and choose by binding bits: bit 1 marks disc-bound applications and bit
 * 2 title-bound ones. Life cycle operations serialize on m_Lock and wait at most LIFECYCLE_TIMEOUT
 * for each application. The disc root certificate and its SHA1 digest are cached for the contexts'
 * signature checks.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.helper.BDJVFSHelper;
import com.cl.bdj.helper.RegistryHelper;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.security.BDJSecurityManager;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.DiscFontManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.Permission;
import java.security.Policy;
import java.security.ProtectionDomain;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collection;

import javax.tv.service.selection.PresentationChangedEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;

/**
 * Starts the applications a title lists and drives their life cycles as titles and discs change.
 */
public class BDJAppManager
{
    /** How long a life cycle call of an application may take before the caller goes on (ms). */
    private static final long LIFECYCLE_TIMEOUT = 5000L;

    private static BDJAppManager s_Instance = null;
    /**
     * Thread group of the thread that first calls initialize. Applications' thread groups are made
     * under it, and helper threads that end applications run in it. Until initialize sets it,
     * getMiddlewareGroup falls back to the caller's group.
     */
    private static ThreadGroup s_MiddlewareGroup = null;
    private static long s_NativeContextID = 0;

    /** Held by the life cycle operations; never by what applications may call meanwhile. */
    private final Object m_Lock = new Object();
    /**
     * volatile because contexts read it during their construction and do not take m_Lock;
     * initRootCerts sets it together with m_RootCertDigest.
     */
    private volatile X509Certificate m_RootCert = null;
    private volatile String m_RootCertDigest = null;
    /**
     * -1 until the first initTitle; read without the lock by getCurrentTitleNumber.
     */
    private volatile int m_CurrentTitle = -1;

    private BDJAppManager()
    {
    }

    /** Creates the manager and installs the security manager, so applications run under it. */
    public static synchronized void initialize()
    {
        getInstance();
        // registers the middleware's JMF prefixes, so applications get players from javax.media.Manager
        PlayerManager.getInstance();
        // Only the first call fixes the group, so a later initialize from another thread does not
        // move where application groups are created.
        if (null == s_MiddlewareGroup)
            s_MiddlewareGroup = Thread.currentThread().getThreadGroup();
        // Code outside the applications (the middleware, JMF, the JDK's own modules) holds every
        // permission; an application's domain keeps only its own (BDJXletClassLoader), which is how
        // CUtil.isPrivileged tells the two apart.
        Policy.setPolicy(new Policy()
        {
            // Only domains that consult the Policy get every permission here; an application's
            // domain is built with a fixed, empty Permissions set, so this grant does not reach
            // it.
            public boolean implies(ProtectionDomain domain, Permission permission)
            {
                return true;
            }
        });
        SecurityManager sm = BDJSecurityManager.getInstance();
        // Compared first so that a repeated initialize leaves the installed manager in place
        // rather than calling setSecurityManager again.
        if (System.getSecurityManager() != sm)
            System.setSecurityManager(sm);
    }

    public static synchronized BDJAppManager getInstance()
    {
        if (null == s_Instance)
            s_Instance = new BDJAppManager();
        return s_Instance;
    }

    static synchronized ThreadGroup getMiddlewareGroup()
    {
        return (null != s_MiddlewareGroup) ? s_MiddlewareGroup : Thread.currentThread().getThreadGroup();
    }

    public static void setCurrentNativeContextID(long id)
    {
        s_NativeContextID = id;
    }

    // ---------------- titles and discs ----------------

    public void initTitle(int title, boolean restart, String defaultFontName, boolean fromHDMV)
    {
        // Launches only autostart entries, those whose fourth value is 1. An application that is
        // already running is kept unless restart is true; then it is destroyed and a fresh context
        // takes its place. Example: the list {{1,0x4001,2,1},{1,0x4002,2,0}} with 0x4001 running
        // and restart false launches nothing.
        synchronized (m_Lock)
        {
            DiscFontManager.setDefaultFontName(defaultFontName);
            m_CurrentTitle = title;
            // A null list is treated as empty.
            int[][] apps = AppsDatabaseHelper.getTitleAppList(title);
            for (int i = 0; null != apps && i < apps.length; i++)
            {
                // {orgId, appId, binding, autostart}
                if (1 != apps[i][3])
                    continue;
                MainXletContext ctx = find(apps[i][0], apps[i][1]);
                if (null != ctx)
                {
                    if (!restart)
                        continue;
                    // destroy waits up to the timeout for destroyXlet and then disposes the
                    // context, so the new context below replaces it.
                    ctx.destroy(LIFECYCLE_TIMEOUT);
                }
                try
                {
                    // The constructor checks the signature, reads the permission request file and
                    // starts the application's thread. Any failure is logged with the ids in hex
                    // and only this entry is skipped.
                    ctx = new MainXletContext(apps[i][0], apps[i][1], apps[i][2], getMiddlewareGroup());
                } catch (Exception e)
                {
                    BDJTrace.error("Cannot load application " + Integer.toHexString(apps[i][0]) + "." + Integer.toHexString(apps[i][1]) + ": " + e);
                    continue;
                }
                // Loads the class and runs initXlet and startXlet on the application's thread,
                // waiting up to LIFECYCLE_TIMEOUT.
                ctx.launch(LIFECYCLE_TIMEOUT);
            }
        }
    }

    /** Ends the title-bound applications and those the next title does not list. */
    public void exitTitle(int nextTitle)
    {
        synchronized (m_Lock)
        {
            // An application ends if it is title-bound (bit 2) or the next title does not list it;
            // with a null list every application ends. Example: binding 1 listed in the next title
            // keeps running, while binding 2 or 3 ends either way.
            int[][] next = AppsDatabaseHelper.getTitleAppList(nextTitle);
            // getActiveContexts returns a snapshot, so destroying contexts during the loop does
            // not change the array being walked.
            MainXletContext[] apps = MainXletContext.getActiveContexts();
            for (int i = 0; i < apps.length; i++)
            {
                if (0 != (apps[i].getAppBindingType() & 2) || !isListed(next, apps[i]))
                    apps[i].destroy(LIFECYCLE_TIMEOUT);
            }
        }
    }

    /** Ends the disc-bound applications; disc-unbound ones keep running. */
    public void exitDisc()
    {
        synchronized (m_Lock)
        {
            MainXletContext[] apps = MainXletContext.getActiveContexts();
            for (int i = 0; i < apps.length; i++)
            {
                // Bit 1 marks disc-bound: bindings 1 and 3 end, binding 2 keeps running.
                if (0 != (apps[i].getAppBindingType() & 1))
                    apps[i].destroy(LIFECYCLE_TIMEOUT);
            }
        }
    }

    public void exitAll()
    {
        synchronized (m_Lock)
        {
            MainXletContext[] apps = MainXletContext.getActiveContexts();
            for (int i = 0; i < apps.length; i++)
                apps[i].destroy(LIFECYCLE_TIMEOUT);
        }
    }

    public boolean hasDiscUnboundApp()
    {
        // Takes no lock: it reads a snapshot and is true as soon as one active context has bit 1
        // clear.
        MainXletContext[] apps = MainXletContext.getActiveContexts();
        for (int i = 0; i < apps.length; i++)
        {
            if (0 == (apps[i].getAppBindingType() & 1))
                return true;
        }
        return false;
    }

    public int getActiveAppCount()
    {
        return MainXletContext.getActiveContexts().length;
    }

    public int getCurrentTitleNumber()
    {
        return m_CurrentTitle;
    }

    private static boolean isListed(int[][] list, MainXletContext ctx)
    {
        // Matches on organization id and application id only; the binding in the list is not
        // compared.
        for (int i = 0; null != list && i < list.length; i++)
        {
            if (list[i][0] == ctx.getXletOrgID() && list[i][1] == ctx.getAID())
                return true;
        }
        return false;
    }

    private static MainXletContext find(int orgId, int appId)
    {
        MainXletContext[] apps = MainXletContext.getActiveContexts();
        for (int i = 0; i < apps.length; i++)
        {
            if (apps[i].getXletOrgID() == orgId && apps[i].getAID() == appId)
                return apps[i];
        }
        return null;
    }

    // ---------------- running applications ----------------

    public void suspendApps()
    {
        // Only STARTED applications actually pause; the others ignore the posted job.
        synchronized (m_Lock)
        {
            MainXletContext[] apps = MainXletContext.getActiveContexts();
            for (int i = 0; i < apps.length; i++)
                apps[i].pause(LIFECYCLE_TIMEOUT);
        }
    }

    public void resumeApps()
    {
        // Only paused, non-disposed applications start again; one whose startXlet refuses stays
        // paused.
        synchronized (m_Lock)
        {
            MainXletContext[] apps = MainXletContext.getActiveContexts();
            for (int i = 0; i < apps.length; i++)
                apps[i].resume(LIFECYCLE_TIMEOUT);
        }
    }

    /** Runs the event once on each application's own thread, then releases it; waits up to timeout ms each if >= 0. */
    public void postEventToActiveApps(final BDJUserEventObject event, long timeout)
    {
        MainXletContext[] apps = MainXletContext.getActiveContexts();
        // The count starts one above the number of applications. Each application's run, or each
        // post that fails, takes one, and the call after the loop takes the last one. release
        // therefore runs exactly once, and only after every post has been made. Example: two
        // applications give 3; if both finish early the count rests at 1 until the final call.
        // With no applications, 1 is released at once.
        final int[] left = new int[] { apps.length + 1 };
        final Runnable done = new Runnable()
        {
            public void run()
            {
                // The array is the lock, because application threads and the caller decrement the
                // count concurrently.
                synchronized (left)
                {
                    if (0 == --left[0])
                        event.release();
                }
            }
        };
        for (int i = 0; i < apps.length; i++)
        {
            final MainXletContext ctx = apps[i];
            boolean queued = ctx.post(new Runnable()
            {
                public void run()
                {
                    try
                    {
                        // A context disposed after its job was queued still counts down without
                        // running the event.
                        if (!ctx.isDisposed())
                            event.callEvent();
                    } finally
                    {
                        done.run();
                    }
                }
            }, timeout);
            // post refuses once the context is disposed; counting down here keeps release from
            // waiting on it.
            if (!queued)
                done.run();
        }
        done.run();
    }

    /** The disc changed: its root certificate is read again. */
    public void notifyDiscChange(int message)
    {
        if (RegistryHelper.isDebugLogEnabled())
            BDJTrace.info("Disc change " + message + ", " + getActiveAppCount() + " applications running");
        initRootCerts();
    }

    /** The disc's presentation changes (exitDisc): each running application's service context listeners are told, on its own thread. */
    public void notifyPresentationChanged()
    {
        postEventToActiveApps(new BDJUserEventObject()
        {
            public void callEvent()
            {
                // callEvent runs on the application's thread, so getCurrentContext finds that
                // application. The listeners are copied under the list's lock so that they can
                // change the list while being told.
                MainXletContext ctx = MainXletContext.getCurrentContext();
                Object[] listeners;
                synchronized (ctx.m_ServiceContextListener)
                {
                    listeners = ctx.m_ServiceContextListener.toArray();
                }
                PresentationChangedEvent e = new PresentationChangedEvent(ServiceContextFactory.getInstance().getServiceContext(ctx));
                for (int i = 0; i < listeners.length; i++)
                    ((ServiceContextListener) listeners[i]).receiveServiceContextEvent(e);
            }

            // Nothing is held by this event, so there is nothing to free.
            public void release()
            {
            }
        }, LIFECYCLE_TIMEOUT);
    }

    // ---------------- disc root certificate ----------------

    public void initRootCerts()
    {
        // Only the file's first certificate is kept. If the file is missing, empty or unreadable,
        // both the certificate and the digest become null; if only the digest fails, the
        // certificate is kept and the digest is null.
        X509Certificate[] certs = loadCertificateFile();
        String digest = null;
        try
        {
            if (null != certs)
                digest = BDJSecurityUtil.getHexFormDigest(certs[0].getEncoded(), "SHA1");
        } catch (Exception e)
        {
            BDJTrace.error("Root certificate digest: " + e);
        }
        m_RootCert = (null == certs) ? null : certs[0];
        m_RootCertDigest = digest;
    }

    X509Certificate getRootCertificate()
    {
        return m_RootCert;
    }

    public String getCurrentHexRootCertDigest()
    {
        return m_RootCertDigest;
    }

    /** The disc root certificate (CERTIFICATE/app.discroot.crt, else CERTIFICATE/BACKUP/); null if none. */
    public static X509Certificate[] loadCertificateFile()
    {
        // When getStorageRoot(1) gives null there is no certificate to read.
        String root = BDJVFSHelper.getInstance().getStorageRoot(1);
        if (null == root)
            return null;
        File f = new File(root, "CERTIFICATE/app.discroot.crt");
        // The backup is used only when the main file is absent. If neither exists, FileInputStream
        // throws and the result is null.
        if (!f.exists())
            f = new File(root, "CERTIFICATE/BACKUP/app.discroot.crt");
        try
        {
            InputStream in = new FileInputStream(f);
            Collection c;
            try
            {
                c = CertificateFactory.getInstance("X.509").generateCertificates(in);
            } finally
            {
                // Closed even when parsing throws; the exception then goes to the outer catch.
                in.close();
            }
            // All certificates in the stream are returned, in the order parsed. An empty
            // collection becomes null, so callers can take element 0 of any non-null result.
            return c.isEmpty() ? null : (X509Certificate[]) c.toArray(new X509Certificate[c.size()]);
        } catch (Exception e)
        {
            BDJTrace.info("No disc root certificate: " + e);
            return null;
        }
    }
}
