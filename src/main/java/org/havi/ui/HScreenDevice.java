package org.havi.ui;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;

/**
 * A device of the screen that one client at a time reserves; when a client takes it from another,
 * the other's notifyRelease runs.
 */
public class HScreenDevice implements ResourceProxy
{
    private ResourceClient m_Client;

    HScreenDevice()
    {
    }

    public synchronized boolean reserveDevice(ResourceClient client)
    {
        ResourceClient previous = m_Client;
        if (previous == client)
            return true;
        m_Client = client;
        if (null != previous)
            previous.notifyRelease(this);
        return true;
    }

    public synchronized void releaseDevice()
    {
        m_Client = null;
    }

    public synchronized ResourceClient getClient()
    {
        return m_Client;
    }
}
