// Stand-in for sun.misc.ThreadRegistry of the player's PBP/CDC JVM (JDK 17 lacks it). There the VM
// registers each thread it starts; here threadList brings itself up to date whenever its size is read,
// from the JVM's live threads: dead ones leave, new ones are appended, the others keep their places.
// The host JDK's own threads (its system thread group, and the AWT toolkit's, such as the event
// dispatch thread) stand for the player's native graphics and VM threads, which the registry does
// not hold: stopping them would leave AWT without an event thread.
package sun.misc;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Vector;

public final class ThreadRegistry
{
    static final Object staticLock = new Object();

    static final Vector threadList = new Vector()
    {
        public synchronized int size()
        {
            Thread[] live = liveThreads();
            for (int i = elementCount - 1; i >= 0; i--)
            {
                if (!((Thread) elementData[i]).isAlive())
                    removeElementAt(i);
            }
            for (int i = 0; i < live.length; i++)
            {
                if (null != live[i] && live[i].isAlive() && !contains(live[i]) && !isHostThread(live[i]))
                    addElement(live[i]);
            }
            return elementCount;
        }
    };

    private ThreadRegistry()
    {
    }

    private static boolean isHostThread(Thread t)
    {
        ThreadGroup g = t.getThreadGroup();
        return (null != g && null == g.getParent()) || "java.desktop".equals(t.getClass().getModule().getName());
    }

    private static Thread[] liveThreads()
    {
        return (Thread[]) AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                ThreadGroup root = Thread.currentThread().getThreadGroup();
                while (null != root.getParent())
                    root = root.getParent();
                Thread[] all;
                do
                {
                    all = new Thread[root.activeCount() + 16];
                }
                while (root.enumerate(all, true) == all.length);
                return all;
            }
        });
    }
}
