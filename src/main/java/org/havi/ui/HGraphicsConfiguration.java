/*
 * A screen configuration for the graphics device; HScreenConfiguration derives its pixel aspect
 * ratio.
 */
package org.havi.ui;

public class HGraphicsConfiguration extends HScreenConfiguration
{
    public HGraphicsConfiguration(int resX, int resY, int aspectX, int aspectY)
    {
        super(resX, resY, aspectX, aspectY);
    }
}
