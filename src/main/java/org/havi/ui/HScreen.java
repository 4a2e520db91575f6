/*
 * A singleton holding exactly one graphics device and one video device, each built once. Every
 * caller shares these instances, so a configuration set on a device is what later callers read.
 */
package org.havi.ui;

/** The player's one screen; its devices start at 1920x1080 on a 16:9 screen. */
public class HScreen
{
    private static final HScreen s_Default = new HScreen();

    /**
     * 1920x1080 at 16:9 gives 16*1080 : 9*1920 = 17280:17280, a pixel aspect of 1:1.
     */
    private HGraphicsDevice m_GraphicsDevice = new HGraphicsDevice(new HGraphicsConfiguration(1920, 1080, 16, 9));
    private HVideoDevice m_VideoDevice = new HVideoDevice(new HVideoConfiguration(1920, 1080, 16, 9));

    private HScreen()
    {
    }

    public static HScreen getDefaultHScreen()
    {
        return s_Default;
    }

    public HGraphicsDevice getDefaultHGraphicsDevice()
    {
        return m_GraphicsDevice;
    }

    public HVideoDevice getDefaultHVideoDevice()
    {
        return m_VideoDevice;
    }
}
