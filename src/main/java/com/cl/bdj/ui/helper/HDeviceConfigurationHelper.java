package com.cl.bdj.ui.helper;

import com.cl.bdj.util.BDJTrace;

import java.awt.Dimension;

import org.havi.ui.HGraphicsConfiguration;
import org.havi.ui.HScreen;
import org.havi.ui.HVideoConfiguration;

/**
 * The player's output configuration (command 9, playback start) applied to the default screen's
 * graphics and video devices.
 */
public class HDeviceConfigurationHelper
{
    private HDeviceConfigurationHelper()
    {
    }

    /** mode: 0 2D, 1 3D playlist, 2 3D output mode */
    public static synchronized void handleHDeviceConfigChange(int resX, int resY, int aspectX, int aspectY, int mode)
    {
        HScreen screen = HScreen.getDefaultHScreen();
        // An application that holds the graphics device keeps its graphics configuration.
        if (null == screen.getDefaultHGraphicsDevice().getClient())
            screen.getDefaultHGraphicsDevice().setGraphicsConfiguration(new HGraphicsConfiguration(resX, resY, aspectX, aspectY));
        screen.getDefaultHVideoDevice().setVideoConfiguration(new HVideoConfiguration(resX, resY, aspectX, aspectY));
        BDJTrace.info("device configuration " + resX + "x" + resY + " " + aspectX + ":" + aspectY + " mode " + mode);
    }

    /** True while the graphics keep the full HD resolution, 1920x1080, over video of another resolution. */
    public static boolean isCurrentKeepResolution()
    {
        HScreen screen = HScreen.getDefaultHScreen();
        Dimension graphics = screen.getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution();
        return new Dimension(1920, 1080).equals(graphics)
                && !graphics.equals(screen.getDefaultHVideoDevice().getCurrentConfiguration().getPixelResolution());
    }
}
