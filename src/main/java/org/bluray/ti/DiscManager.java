/*
 * Abstract disc manager whose one instance, a DiscManagerImp, is created when the class loads.
 * getDiscManager always returns that object.
 */
package org.bluray.ti;

import com.cl.bdj.titleinfo.DiscManagerImp;

public abstract class DiscManager
{
    private static final DiscManager m_Instance = new DiscManagerImp();

    protected DiscManager()
    {
    }

    public static DiscManager getDiscManager()
    {
        return m_Instance;
    }

    public abstract void addDiscStatusEventListener(DiscStatusListener listener);
}
