/*
 * A screen configuration for the video device; HScreenConfiguration derives its pixel aspect
 * ratio.
 */
package org.havi.ui;

public class HVideoConfiguration extends HScreenConfiguration
{
    public HVideoConfiguration(int resX, int resY, int aspectX, int aspectY)
    {
        super(resX, resY, aspectX, aspectY);
    }
}
