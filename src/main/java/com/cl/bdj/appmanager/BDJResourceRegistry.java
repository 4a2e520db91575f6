package com.cl.bdj.appmanager;

import java.awt.BDRootScene;
import java.awt.Component;
import java.awt.Container;

/**
 * What the applications' scenes hold that the player asks about: whether any of them listens for
 * the mouse (the player then sends mouse messages).
 */
public final class BDJResourceRegistry
{
    private static Container s_Root = null;

    private BDJResourceRegistry()
    {
    }

    /** True while a component of an application's scene (a child of the root scene) listens for the mouse. */
    public static synchronized boolean hasMouseListener()
    {
        if (null == s_Root)
            s_Root = BDRootScene.getInstance();
        if (null == s_Root)
            return false;
        Component[] scenes = s_Root.getComponents();
        for (int i = 0; i < scenes.length; i++)
        {
            if (listensForMouse(scenes[i]))
                return true;
        }
        return false;
    }

    private static boolean listensForMouse(Component c)
    {
        if (c.getMouseListeners().length > 0 || c.getMouseMotionListeners().length > 0)
            return true;
        if (c instanceof Container)
        {
            Component[] children = ((Container) c).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                if (listensForMouse(children[i]))
                    return true;
            }
        }
        return false;
    }

    /** Releases the root scene it walks (the facade calls this after destroying it). */
    public static synchronized void dispose()
    {
        s_Root = null;
    }
}
