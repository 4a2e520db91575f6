package org.havi.ui;

import java.awt.Dimension;

/** A device configuration: its pixel resolution and the aspect ratio of one pixel. */
public abstract class HScreenConfiguration
{
    private Dimension m_PixelResolution;
    private Dimension m_PixelAspectRatio;

    /** resolution in pixels on a screen of aspect ratio aspectX:aspectY */
    HScreenConfiguration(int resX, int resY, int aspectX, int aspectY)
    {
        m_PixelResolution = new Dimension(resX, resY);
        // pixel aspect = (aspectX * resY) : (aspectY * resX), e.g. 720x480 at 16:9 gives 32:27
        int w = aspectX * resY;
        int h = aspectY * resX;
        int a = w, b = h;
        while (b != 0)
        {
            int t = a % b;
            a = b;
            b = t;
        }
        m_PixelAspectRatio = (0 == a) ? new Dimension(1, 1) : new Dimension(w / a, h / a);
    }

    public Dimension getPixelResolution()
    {
        return new Dimension(m_PixelResolution);
    }

    public Dimension getPixelAspectRatio()
    {
        return new Dimension(m_PixelAspectRatio);
    }
}
