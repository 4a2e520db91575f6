/*
 * Keeps the graphics device's current configuration on top of HScreenDevice's reservation;
 * getDefaultHScene reads it to size new scenes.
 */
package org.havi.ui;

public class HGraphicsDevice extends HScreenDevice
{
    private HGraphicsConfiguration m_Config;

    HGraphicsDevice(HGraphicsConfiguration config)
    {
        m_Config = config;
    }

    public HGraphicsConfiguration getCurrentConfiguration()
    {
        return m_Config;
    }

    /**
     * Replaces the configuration without checking it or any reservation, and returns true every
     * time.
     */
    public boolean setGraphicsConfiguration(HGraphicsConfiguration config)
    {
        m_Config = config;
        return true;
    }
}
