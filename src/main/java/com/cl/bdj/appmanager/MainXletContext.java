/*
 * Represents one application and the single dispatcher thread that makes all of its life cycle
 * calls. The constructor reads its entries from AppsDatabaseHelper, creates its class loader and
 * checks its JAR signature against the disc root. It reads the permission request file for signed
 * applications only, then starts the dispatcher in a new daemon thread group under the given
 * parent. Work queued with post runs in order on that thread, and launch, pause, resume and
 * destroy move m_State among the four states. dispose marks the context gone, closes its scene and
 * players and ends every thread of its group.
 */
package com.cl.bdj.appmanager;

import com.cl.bdj.helper.AppsDatabaseHelper;
import com.cl.bdj.media.PlayerManager;
import com.cl.bdj.security.BDJSecurityUtil;
import com.cl.bdj.util.BDJTrace;
import com.cl.bdj.util.FileUtil;
import com.cl.bdj.xml.BDJXMLHandler;
import com.cl.bdj.xml.XMLInformation;

import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.CodeSigner;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;
import javax.tv.xlet.XletStateChangeException;

import org.havi.ui.HSceneFactory;

import sun.awt.AppContext;
import sun.awt.SunToolkit;

import sun.misc.ThreadControl;

/** One application: ids, binding, class loader, thread group and the thread running its calls. */
public class MainXletContext implements XletContext
{
    /**
     * m_State changes only in the posted life cycle jobs, start, notifyDestroyed, notifyPaused and
     * dispose.
     */
    private static final int LOADED = 0;
    private static final int PAUSED = 1;
    private static final int STARTED = 2;
    private static final int DESTROYED = 3;

    /** Contexts whose threads may still run (disposed ones until their threads are gone). */
    private static final Vector s_Contexts = new Vector();

    /**
     * Cleared by endThreads under its own lock, as is m_ServiceContextListener.
     */
    public ArrayList m_BDPlusStatusListener = new ArrayList();

    /** The ServiceContextListeners of the application's service context. */
    public ArrayList m_ServiceContextListener = new ArrayList();

    private final int m_OrgID;
    private final int m_AID;
    private final int m_BindingType;
    private final String m_BaseName;
    private final String m_BaseDirectory;
    private final String m_ClassName;
    private final String[] m_Classpaths;
    private final ArrayList m_MountPath = new ArrayList();
    /**
     * Jobs waiting for the dispatcher. Its monitor also guards m_Disposed changes, so post can
     * never queue a job once dispose has set the flag.
     */
    private final LinkedList m_Queue = new LinkedList();
    private final boolean m_Signed;
    private XMLInformation m_PRFInfo = null;
    private BDJXMLHandler m_CredentialInfo = null;
    private ThreadGroup m_Group;
    /**
     * The dispatcher thread; post compares the caller with it to run jobs at once instead of
     * queueing them.
     */
    private Thread m_Thread;
    private ClassLoader m_Loader;
    /**
     * Set by the dispatcher as its first step and volatile so disposeAppContext sees it from
     * another thread; null if the thread never got that far.
     */
    private volatile AppContext m_AppContext = null;
    private Xlet m_Xlet = null;
    private volatile int m_State = LOADED;
    /**
     * volatile because getActiveContexts and isDisposed read it without holding m_Queue.
     */
    private volatile boolean m_Disposed = false;

    MainXletContext(int orgId, int appId, int binding, ThreadGroup parent) throws IOException
    {
        m_OrgID = orgId;
        m_AID = appId;
        m_BindingType = binding;
        m_BaseName = AppsDatabaseHelper.getAppBaseDirectory(orgId, appId);
        m_BaseDirectory = new File(AppsDatabaseHelper.getAppJarCacheBase(orgId, appId) + m_BaseName).getAbsolutePath();
        m_ClassName = AppsDatabaseHelper.getAppClassname(orgId, appId);
        // The canonical form resolves links and ".." segments; it is the single path
        // getAccessibleClasspaths returns.
        m_Classpaths = new String[] { new File(m_BaseDirectory).getCanonicalPath() };
        m_Loader = new BDJXletClassLoader(m_BaseDirectory);
        // Must follow the assignments above: verifySignature reads m_BaseName and m_BaseDirectory,
        // and it needs the root certificate the manager has already loaded.
        m_Signed = verifySignature();
        // Only a signed application's permission request file grants anything.
        String prf = m_Signed ? BDJSecurityUtil.getPermReqFilePath(orgId, appId) : null;
        // A missing or unreadable file gives null and is treated like no request file.
        byte[] data = (null == prf) ? null : FileUtil.readFile(new File(prf));
        if (null != data)
        {
            m_PRFInfo = BDJSecurityUtil.getPermReqFileData(data);
            try
            {
                m_CredentialInfo = new BDJXMLHandler();
                // The same bytes are parsed again for credentials; an IOException drops only the
                // credential info and keeps m_PRFInfo.
                m_CredentialInfo.parseXMLFile(data, false);
            } catch (IOException e)
            {
                m_CredentialInfo = null;
            }
        }
        // Unsigned applications, and signed ones without a usable file, get an empty
        // XMLInformation, so getPRFInfo does not return null.
        if (null == m_PRFInfo)
            m_PRFInfo = new XMLInformation();
        // Called last, so the context is complete before s_Contexts lists it. A failure earlier in
        // the constructor leaves no thread and nothing registered.
        startDispatcher(parent);
    }

    private void startDispatcher(final ThreadGroup parent)
    {
        // Privileged, so the threads inherit no caller's access control context.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                m_Group = new ThreadGroup(parent, "Xlet " + MainXletContext.this);
                // A daemon group is destroyed once its last thread ends, which disposeAppContext
                // checks with isDestroyed.
                m_Group.setDaemon(true);
                m_Thread = new Thread(m_Group, new Runnable()
                {
                    public void run()
                    {
                        // Its own AWT context: its components' events run on an event thread of its group.
                        m_AppContext = SunToolkit.createNewAppContext();
                        dispatch();
                    }
                }, "Xlet " + MainXletContext.this);
                m_Thread.setContextClassLoader(m_Loader);
                // Registered before the start, so getCurrentContext already finds this context
                // from the thread's first instruction.
                s_Contexts.add(MainXletContext.this);
                m_Thread.start();
                return null;
            }
        });
    }

    private void dispatch()
    {
        // Runs queued jobs in order. After dispose the jobs already queued still run, and the loop
        // returns once the queue is empty. An interrupt before dispose is ignored and waiting
        // resumes; after dispose it falls through to the drain check.
        while (true)
        {
            Runnable job;
            synchronized (m_Queue)
            {
                try
                {
                    while (m_Queue.isEmpty() && !m_Disposed)
                        m_Queue.wait();
                } catch (InterruptedException e)
                {
                    if (!m_Disposed)
                        continue;
                }
                if (m_Queue.isEmpty())
                    return;
                job = (Runnable) m_Queue.removeFirst();
            }
            // A failing job is logged and the loop goes on, except ThreadDeath, which is rethrown
            // so that a stopped thread really ends.
            try
            {
                job.run();
            } catch (Throwable t)
            {
                rethrowDeath(t);
                BDJTrace.error("Xlet " + this + ": " + t);
            }
        }
    }

    private static void rethrowDeath(Throwable t)
    {
        if (t instanceof ThreadDeath)
            throw (ThreadDeath) t;
    }

    /** Runs the task on the application's thread (waits up to timeout ms if >= 0); false if gone. */
    boolean post(Runnable task, long timeout)
    {
        // On the dispatcher itself the job runs at once, because queueing it and waiting would
        // block the very thread that has to run it. Otherwise a timeout of 0 or more waits that
        // many ms, and true comes back even if the job has not finished. A negative timeout queues
        // without waiting.
        Job job = new Job(task);
        if (Thread.currentThread() == m_Thread)
        {
            job.run();
            return true;
        }
        synchronized (m_Queue)
        {
            // Checked under the same lock dispose takes, so a job is either queued before the flag
            // is set or refused.
            if (m_Disposed)
                return false;
            m_Queue.addLast(job);
            m_Queue.notifyAll();
        }
        if (timeout >= 0)
            job.waitDone(timeout);
        return true;
    }

    private static final class Job implements Runnable
    {
        private final Runnable m_Task;
        private boolean m_Done = false;

        Job(Runnable task)
        {
            m_Task = task;
        }

        public void run()
        {
            try
            {
                m_Task.run();
            } finally
            {
                // Set in finally, so a task that throws still releases its waiter.
                synchronized (this)
                {
                    m_Done = true;
                    notifyAll();
                }
            }
        }

        synchronized void waitDone(long timeout)
        {
            // Waits against a fixed end time, so early wakeups do not lengthen the total: a
            // timeout of 5000 woken after 3000 waits 2000 more. A timeout of 0 never calls wait,
            // which would otherwise block without limit. An interrupt ends the wait early.
            long end = System.currentTimeMillis() + timeout;
            long left;
            while (!m_Done && (left = end - System.currentTimeMillis()) > 0)
            {
                try
                {
                    wait(left);
                } catch (InterruptedException e)
                {
                    return;
                }
            }
        }
    }

    // ---------------- life cycle (called by BDJAppManager) ----------------

    void launch(long timeout)
    {
        // Loading, initXlet and the first startXlet run as one job. A failure in loading or
        // initXlet disposes the context, so it never reaches PAUSED.
        post(new Runnable()
        {
            public void run()
            {
                try
                {
                    m_Xlet = (Xlet) m_Loader.loadClass(m_ClassName).newInstance();
                    m_Xlet.initXlet(MainXletContext.this);
                    m_State = PAUSED;
                } catch (Throwable t)
                {
                    rethrowDeath(t);
                    BDJTrace.error("Cannot initialize xlet " + m_ClassName + ": " + t);
                    // Runs on the dispatcher, so dispose hands endThreads to a new middleware
                    // thread.
                    dispose();
                    return;
                }
                start();
            }
        }, timeout);
    }

    /** On the application's thread: a paused xlet starts (stays paused when it refuses). */
    private void start()
    {
        // Only a paused, non-disposed xlet starts, so resume does nothing for LOADED, STARTED or
        // DESTROYED contexts. A refusal leaves it PAUSED and a RuntimeException disposes it. Other
        // throwables reach dispatch, which logs them.
        if (PAUSED != m_State || m_Disposed)
            return;
        try
        {
            m_Xlet.startXlet();
            m_State = STARTED;
        } catch (XletStateChangeException e)
        {
            BDJTrace.info("Xlet " + this + " refuses to start: " + e);
        } catch (RuntimeException e)
        {
            BDJTrace.error("startXlet of " + this + ": " + e);
            dispose();
        }
    }

    void pause(long timeout)
    {
        post(new Runnable()
        {
            public void run()
            {
                // If pauseXlet throws, the state stays STARTED and dispatch logs the error.
                if (STARTED != m_State || m_Disposed)
                    return;
                m_Xlet.pauseXlet();
                m_State = PAUSED;
            }
        }, timeout);
    }

    void resume(long timeout)
    {
        post(new Runnable()
        {
            public void run()
            {
                start();
            }
        }, timeout);
    }

    void destroy(long timeout)
    {
        // The state is set before destroyXlet, so a second destroy job does nothing. A null m_Xlet
        // means initXlet never succeeded and there is nothing to call.
        post(new Runnable()
        {
            public void run()
            {
                if (DESTROYED == m_State || null == m_Xlet)
                    return;
                m_State = DESTROYED;
                try
                {
                    m_Xlet.destroyXlet(true);
                } catch (XletStateChangeException e)
                {
                    BDJTrace.info("Xlet " + MainXletContext.this + ": " + e);
                }
            }
        }, timeout);
        // Runs once the wait ends, whether or not destroyXlet has returned.
        dispose();
    }

    /** Marks the application gone and ends its threads (from a middleware thread). */
    void dispose()
    {
        // Only the first call goes on: the flag is tested and set under m_Queue's lock, and
        // notifyAll wakes the dispatcher so it drains the queue and returns.
        synchronized (m_Queue)
        {
            if (m_Disposed)
                return;
            m_Disposed = true;
            m_State = DESTROYED;
            m_Queue.notifyAll();
        }
        HSceneFactory.getInstance().disposeScene(this);
        PlayerManager.getInstance().closePlayers(this);
        // Privileged because it creates a thread in the middleware group and interrupts and stops
        // the application's threads, checks the security manager makes against callers that may be
        // application code.
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                // parentOf is also true for the group itself. A call from any application thread,
                // the dispatcher included, therefore moves endThreads to a new thread; run on one
                // of the threads it stops, it would stop itself partway.
                if (m_Group.parentOf(Thread.currentThread().getThreadGroup()))
                {
                    // Called by the application itself: end its threads from outside.
                    new Thread(BDJAppManager.getMiddlewareGroup(), new Runnable()
                    {
                        public void run()
                        {
                            endThreads();
                        }
                    }, "Xlet end " + MainXletContext.this).start();
                }
                else
                {
                    endThreads();
                }
                return null;
            }
        });
    }

    private void endThreads()
    {
        // The AWT context goes first, so its event threads are asked to end before the group is
        // interrupted.
        disposeAppContext();
        m_Group.interrupt();
        // 16 spare slots cover threads started between activeCount and enumerate. The true
        // argument includes the threads of subgroups, and n is the count actually filled.
        Thread[] threads = new Thread[m_Group.activeCount() + 16];
        int n = m_Group.enumerate(threads, true);
        for (int i = 0; i < n; i++)
        {
            try
            {
                // Each thread gets 500 ms after the interrupt, then is stopped and given 500 ms
                // more. An interrupt of the thread running this ends the loop.
                threads[i].join(500);
                if (threads[i].isAlive())
                {
                    ThreadControl.stop(threads[i]);
                    threads[i].join(500);
                }
            } catch (InterruptedException e)
            {
                break;
            }
            if (threads[i].isAlive())
                BDJTrace.error("Xlet " + this + ": thread " + threads[i].getName() + " does not end");
        }
        // Removed only after the joins, so getCurrentContext still maps lingering threads to this
        // context; getActiveContexts already skips it because of m_Disposed.
        s_Contexts.remove(this);
        synchronized (m_BDPlusStatusListener)
        {
            m_BDPlusStatusListener.clear();
        }
        synchronized (m_ServiceContextListener)
        {
            m_ServiceContextListener.clear();
        }
        // This context no longer refers to the xlet or its class loader.
        m_Xlet = null;
        m_Loader = null;
    }

    /**
     * Disposes the application's AWT context (it disposes on its event thread, then ends its threads).
     * Its waits for an event thread that is stuck, or gone with the group, are cut short.
     */
    private void disposeAppContext()
    {
        // Read once into a local; null if the dispatcher never created it.
        final AppContext ac = m_AppContext;
        if (null == ac)
            return;
        // The AWT context is disposed on a separate daemon thread, so a dispose that blocks can be
        // given up on.
        Thread t = new Thread(BDJAppManager.getMiddlewareGroup(), new Runnable()
        {
            public void run()
            {
                try
                {
                    ac.dispose();
                } catch (RuntimeException e)
                {
                    BDJTrace.error("Xlet " + MainXletContext.this + ": AWT context: " + e);
                }
            }
        }, "AWT context end " + this);
        t.setDaemon(true);
        t.start();
        try
        {
            // Waits 1000 ms, or only 10 ms when the application's group is already destroyed. It
            // then interrupts the disposer up to 20 times, 100 ms apart, so the wait is about 3000
            // ms at most (2010 ms in the second case); a disposer still alive after that is left
            // running.
            t.join(m_Group.isDestroyed() ? 10 : 1000);
            for (int i = 0; i < 20 && t.isAlive(); i++)
            {
                t.interrupt();
                t.join(100);
            }
        } catch (InterruptedException e)
        {
        }
    }

    /** The applications not yet destroyed. */
    static MainXletContext[] getActiveContexts()
    {
        ArrayList result = new ArrayList();
        // Vector methods lock the vector itself, so holding its monitor keeps add and remove out
        // of the loop.
        synchronized (s_Contexts)
        {
            for (int i = 0; i < s_Contexts.size(); i++)
            {
                MainXletContext ctx = (MainXletContext) s_Contexts.get(i);
                if (!ctx.m_Disposed)
                    result.add(ctx);
            }
        }
        return (MainXletContext[]) result.toArray(new MainXletContext[result.size()]);
    }

    /** The context whose thread group holds the calling thread; null on middleware threads. */
    public static MainXletContext getCurrentContext()
    {
        // Gives the first context whose group is the caller's group or one of its ancestors. A
        // disposed context still matches until endThreads removes it.
        ThreadGroup g = Thread.currentThread().getThreadGroup();
        if (null == g)
            return null;
        synchronized (s_Contexts)
        {
            for (int i = 0; i < s_Contexts.size(); i++)
            {
                MainXletContext ctx = (MainXletContext) s_Contexts.get(i);
                // parentOf walks the parents without the access checks of getParent().
                if (ctx.m_Group.parentOf(g))
                    return ctx;
            }
        }
        return null;
    }

    // ---------------- signature ----------------

    /**
     * Signed range id, every entry of the JAR signed by a chain that ends at the disc root, and every
     * file of the folder the code is loaded from is such an entry.
     */
    private boolean verifySignature()
    {
        try
        {
            // An id outside the signed range, or a SecurityException from that check, means the
            // application counts as unsigned.
            if (!BDJSecurityUtil.isAppIDSignedRange(m_AID))
                return false;
        } catch (SecurityException e)
        {
            return false;
        }
        X509Certificate root = BDJAppManager.getInstance().getRootCertificate();
        // The JAR is named after the first five characters of the base name, so shorter names
        // count as unsigned. Example: the base name "00001/app" gives <cache base>00001.jar.
        if (null == root || m_BaseName.length() < 5)
            return false;
        String jar = AppsDatabaseHelper.getAppCacheBase() + m_BaseName.substring(0, 5) + ".jar";
        JarFile jf = null;
        try
        {
            // true makes JarFile check the signatures, and a tampered entry throws while being
            // read, which the catch below turns into false.
            jf = new JarFile(jar, true);
            // entry name -> its bytes; reading an entry whole is what verifies it
            Hashtable signed = new Hashtable();
            for (Enumeration e = jf.entries(); e.hasMoreElements();)
            {
                JarEntry je = (JarEntry) e.nextElement();
                // Directories and META-INF content, the manifest and signature files, are skipped;
                // the prefix test ignores case.
                if (je.isDirectory() || je.getName().toUpperCase().startsWith("META-INF/"))
                    continue;
                byte[] data = FileUtil.readStream(jf.getInputStream(je));
                // A single entry not signed by a chain to the root makes the whole application
                // unsigned.
                if (!signedByRoot(je.getCodeSigners(), root))
                    return false;
                signed.put(je.getName(), data);
            }
            // the folder must lie in <cache>/<first 5 chars>/, the JAR's root
            String top = new File(AppsDatabaseHelper.getAppJarCacheBase(m_OrgID, m_AID) + m_BaseName.substring(0, 5)).getCanonicalPath() + File.separator;
            // Both paths are canonical and end in a separator, so "/c/00001x/" does not pass as
            // inside "/c/00001/". Example: top "/c/00001/" and dir "/c/00001/app/" give the
            // relative prefix "app/".
            String dir = new File(m_BaseDirectory).getCanonicalPath() + File.separator;
            // A JAR without entries is unsigned. Otherwise every file under the loading folder
            // must equal the signed entry at the same relative path, so a file added or changed on
            // disk fails.
            return !signed.isEmpty() && dir.startsWith(top) && folderInJar(new File(dir), dir.substring(top.length()).replace(File.separatorChar, '/'), signed);
        } catch (Exception e)
        {
            BDJTrace.info("Xlet " + this + ": JAR " + jar + " not verified: " + e);
            return false;
        } finally
        {
            try
            {
                if (null != jf)
                    jf.close();
            } catch (IOException e)
            {
            }
        }
    }

    /** Each regular file under dir equals the signed entry rel + its name (META-INF/ of the JAR root excepted). */
    private static boolean folderInJar(File dir, String rel, Hashtable signed)
    {
        // A null list, for something that is not a readable directory, fails the check. Subfolders
        // recurse with "name/" appended. A file missing from the JAR fails, but a JAR entry need
        // not have a file.
        String[] names = dir.list();
        if (null == names)
            return false;
        for (int i = 0; i < names.length; i++)
        {
            File f = new File(dir, names[i]);
            String name = rel + names[i];
            if (f.isDirectory())
            {
                if (!folderInJar(f, name + "/", signed))
                    return false;
            } else if (f.isFile() && !name.toUpperCase().startsWith("META-INF/"))
            {
                byte[] entry = (byte[]) signed.get(name);
                // readFile giving null never equals an entry, so an unreadable file fails.
                if (null == entry || !Arrays.equals(entry, FileUtil.readFile(f)))
                    return false;
            }
        }
        return true;
    }

    private static boolean signedByRoot(CodeSigner[] signers, X509Certificate root)
    {
        // Accepts the first signer whose chain verifies link by link and ends at the root, either
        // being the root itself or issued by it and verifying with its key. Example: [leaf,
        // intermediate], with the root issuing the intermediate, verifies the leaf with the
        // intermediate's key and then the intermediate with the root's. An empty chain throws on
        // the last index and that signer is skipped. No signers gives false.
        for (int i = 0; null != signers && i < signers.length; i++)
        {
            List chain = signers[i].getSignerCertPath().getCertificates();
            try
            {
                for (int j = 0; j + 1 < chain.size(); j++)
                    ((X509Certificate) chain.get(j)).verify(((X509Certificate) chain.get(j + 1)).getPublicKey());
                X509Certificate last = (X509Certificate) chain.get(chain.size() - 1);
                if (!last.equals(root))
                {
                    if (!last.getIssuerX500Principal().equals(root.getSubjectX500Principal()))
                        continue;
                    last.verify(root.getPublicKey());
                }
                return true;
            } catch (Exception e)
            {
                // this signer's chain does not reach the root
            }
        }
        return false;
    }

    // ---------------- XletContext ----------------

    public void notifyDestroyed()
    {
        // The application reports its own end: destroyXlet is not called. Because the caller is
        // normally an application thread, dispose ends the threads from a new middleware thread.
        m_State = DESTROYED;
        dispose();
    }

    public void notifyPaused()
    {
        // Only records the change; pauseXlet is not called.
        if (STARTED == m_State)
            m_State = PAUSED;
    }

    public Object getXletProperty(String key)
    {
        // ARGS gives an empty array, the ids are lowercase hex without a prefix (org 0x1 gives
        // "1"), and any other key gives null.
        if (ARGS.equals(key))
            return new String[0];
        if ("dvb.org.id".equals(key))
            return Integer.toHexString(m_OrgID);
        if ("dvb.app.id".equals(key))
            return Integer.toHexString(m_AID);
        return null;
    }

    public void resumeRequest()
    {
        // A negative timeout queues the resume without waiting, so the requesting application is
        // not blocked; on its dispatcher thread it runs at once.
        resume(-1L);
    }

    // ---------------- what the middleware reads ----------------

    public boolean isDisposed()
    {
        return m_Disposed;
    }

    public boolean isAppSigned()
    {
        return m_Signed;
    }

    public String[] getAccessibleClasspaths()
    {
        return m_Classpaths;
    }

    public XMLInformation getPRFInfo()
    {
        return m_PRFInfo;
    }

    public BDJXMLHandler getCredentialInfo()
    {
        return m_CredentialInfo;
    }

    public int getXletOrgID()
    {
        return m_OrgID;
    }

    public int getAID()
    {
        return m_AID;
    }

    public ArrayList getMountPath()
    {
        return m_MountPath;
    }

    public String getBaseDirectory()
    {
        return m_BaseDirectory;
    }

    public int getAppBindingType()
    {
        return m_BindingType;
    }

    public ThreadGroup getThreadGroup()
    {
        return m_Group;
    }

    public String toString()
    {
        // Lowercase hex "org.app", used in thread names and log lines: org 0x1 with app 0x4001
        // gives "1.4001".
        return Integer.toHexString(m_OrgID) + "." + Integer.toHexString(m_AID);
    }
}
