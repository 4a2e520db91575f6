/*
 * Keeps the video device's current configuration on top of HScreenDevice's reservation;
 * setVideoConfiguration replaces it unchecked and always returns true.
 */
package org.havi.ui;

public class HVideoDevice extends HScreenDevice
{
    private HVideoConfiguration m_Config;

    HVideoDevice(HVideoConfiguration config)
    {
        m_Config = config;
    }

    public HVideoConfiguration getCurrentConfiguration()
    {
        return m_Config;
    }

    public boolean setVideoConfiguration(HVideoConfiguration config)
    {
        m_Config = config;
        return true;
    }
}
