/*
 * Runs system events one at a time on a single worker thread, from a shared FIFO vector.
 * postSystemEvent appends under the vector's lock, creates the worker on the first post and wakes
 * it. dispatchLoop removes the head under the same lock, then calls callEvent and release outside
 * the lock, so a slow event never blocks callers that are posting.
 */
package com.cl.bdj.event;

import com.cl.bdj.util.BDJTrace;

import java.util.Vector;

/**
 * Runs the posted system events one after another, in the order posted, on one background thread.
 */
public final class BDJEventQueue
{
    /**
     * The vector's monitor also guards m_Thread and is the object the worker waits on.
     */
    private static final Vector m_Queue = new Vector();

    private static Thread m_Thread = null;

    private BDJEventQueue()
    {
    }

    public static void postSystemEvent(BDJSystemEventObject event)
    {
        synchronized (m_Queue)
        {
            m_Queue.addElement(event);
            // The check and the creation happen under the queue lock, so two first posts at the
            // same time start only one worker.
            if (null == m_Thread)
            {
                m_Thread = new Thread(new Runnable()
                {
                    public void run()
                    {
                        dispatchLoop();
                    }
                }, "BDJEventQueue");
                // A daemon: it never keeps the JVM alive and stopAllUserThreads leaves it alone.
                m_Thread.setDaemon(true);
                m_Thread.start();
            }
            // The event is already queued before this wakes the worker, so the worker's emptiness
            // check finds it.
            m_Queue.notifyAll();
        }
    }

    private static void dispatchLoop()
    {
        while (true)
        {
            BDJSystemEventObject event;
            synchronized (m_Queue)
            {
                // This is a loop rather than an if, so every wakeup checks the queue again; an
                // interrupt is ignored and the wait resumes.
                while (m_Queue.isEmpty())
                {
                    try
                    {
                        m_Queue.wait();
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
                event = (BDJSystemEventObject)m_Queue.remove(0);
            }
            // One failing event must not stop the queue.
            try
            {
                event.callEvent();
            }
            catch (Throwable t)
            {
                BDJTrace.error("system event failed: " + t);
                BDJTrace.printStack(t.getStackTrace());
            }
            try
            {
                // release still runs when callEvent threw, because the catch above absorbs every
                // Throwable.
                event.release();
            }
            catch (Throwable t)
            {
                BDJTrace.error("system event release failed: " + t);
            }
        }
    }
}
