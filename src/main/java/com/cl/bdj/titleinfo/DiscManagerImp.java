/*
 * Turns each disc change message into one DiscStatusEvent, delivered application by application.
 * notifyDiscChange first drops entries whose context is disposed, then posts one event object
 * through BDJAppManager. Each application's run of callEvent picks out only the listeners its own
 * context added and calls them outside the lock.
 */
package com.cl.bdj.titleinfo;

import com.cl.bdj.appmanager.BDJAppManager;
import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.event.BDJUserEventObject;
import com.cl.bdj.util.BDJTrace;

import java.util.ArrayList;

import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;

/**
 * Keeps the disc status listeners of the applications, each with the context that added it.
 */
public class DiscManagerImp extends DiscManager
{
    /**
     * Parallel to m_Contexts: index i of one belongs with index i of the other, and both change
     * only under this list's lock.
     */
    private final ArrayList m_Listeners = new ArrayList();

    private final ArrayList m_Contexts = new ArrayList();

    /**
     * Bound passed to postEventToActiveApps for the wait on delivery.
     */
    private static final long DELIVERY_TIMEOUT = 5000L;

    public void addDiscStatusEventListener(DiscStatusListener listener)
    {
        if (null == listener)
            return;
        synchronized (m_Listeners)
        {
            // A listener already present is ignored even when added from another context; the
            // first context stays with it.
            if (m_Listeners.contains(listener))
                return;
            m_Listeners.add(listener);
            // With no current context, null is stored; such an entry is never pruned, and it never
            // matches in callEvent, so it gets no events.
            m_Contexts.add(MainXletContext.getCurrentContext());
        }
    }

    /**
     * Tells every listener of a live application of the player's disc change message, on the thread of
     * the application that added it, and waits (bounded) for the delivery; the listeners of ended
     * applications are dropped.
     */
    public void notifyDiscChange(int msg)
    {
        synchronized (m_Listeners)
        {
            // Walking backward keeps the indices still to be visited valid after a removal.
            for (int i = m_Listeners.size() - 1; i >= 0; i--)
            {
                MainXletContext ctx = (MainXletContext)m_Contexts.get(i);
                if (null != ctx && ctx.isDisposed())
                {
                    // Both lists lose the same index, so the pairing stays intact.
                    m_Listeners.remove(i);
                    m_Contexts.remove(i);
                }
            }
        }
        // One event object is shared by every listener in every application.
        final DiscStatusEvent event = new DiscStatusEvent(this, msg);
        BDJAppManager.getInstance().postEventToActiveApps(new BDJUserEventObject()
        {
            public void callEvent()
            {
                // The context current when callEvent runs picks which listeners this application
                // gets.
                MainXletContext ctx = MainXletContext.getCurrentContext();
                ArrayList targets = new ArrayList();
                // The lock is held only to copy the targets, so slow listeners do not hold up
                // registration or pruning on other threads.
                synchronized (m_Listeners)
                {
                    for (int i = 0; i < m_Listeners.size(); i++)
                    {
                        // Contexts are matched by identity; a null current context matches
                        // nothing.
                        if (null != ctx && ctx == m_Contexts.get(i))
                            targets.add(m_Listeners.get(i));
                    }
                }
                for (int i = 0; i < targets.size(); i++)
                {
                    // A listener that throws is logged, and the rest of this application's
                    // listeners still run.
                    try
                    {
                        ((DiscStatusListener)targets.get(i)).receiveDiscStatus(event);
                    }
                    catch (Throwable t)
                    {
                        BDJTrace.error("disc status listener failed: " + t);
                    }
                }
            }

            // Nothing is held that needs freeing when delivery ends.
            public void release()
            {
            }
        }, DELIVERY_TIMEOUT);
    }
}
