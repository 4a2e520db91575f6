/*
 * Registers and removes BD+ status listeners in a list kept on whichever application context is
 * current at the time of the call. Each registration therefore belongs to that application.
 */
package org.bluray.bdplus;

import com.cl.bdj.appmanager.MainXletContext;

import java.util.ArrayList;

/** BD+ status: the calling application's listeners get the player's status values (cmd 8). */
public class Status
{
    private Status()
    {
    }

    public static void addListener(StatusListener listener)
    {
        MainXletContext ctx = MainXletContext.getCurrentContext();
        // Without a current context nothing is registered and no error is raised; null listeners
        // are dropped.
        if (null == ctx || null == listener)
            return;
        ArrayList list = ctx.m_BDPlusStatusListener;
        synchronized (list)
        {
            if (!list.contains(listener))
                list.add(listener);
        }
    }

    public static void removeListener(StatusListener listener)
    {
        MainXletContext ctx = MainXletContext.getCurrentContext();
        // A listener added under one context cannot be removed while another context is current.
        if (null == ctx)
            return;
        synchronized (ctx.m_BDPlusStatusListener)
        {
            ctx.m_BDPlusStatusListener.remove(listener);
        }
    }
}
