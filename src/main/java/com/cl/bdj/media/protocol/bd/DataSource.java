package com.cl.bdj.media.protocol.bd;

import javax.media.Time;

/**
 * JMF's data source for "bd:" locators. It carries only the locator: the native player reads the
 * disc itself, so there is nothing to connect or stream here.
 */
public class DataSource extends javax.media.protocol.DataSource
{
    public String getContentType()
    {
        return "playlist";
    }

    public void connect()
    {
    }

    public void disconnect()
    {
    }

    public void start()
    {
    }

    public void stop()
    {
    }

    public Object getControl(String controlType)
    {
        return null;
    }

    public Object[] getControls()
    {
        return new Object[0];
    }

    public Time getDuration()
    {
        return DURATION_UNKNOWN;
    }
}
