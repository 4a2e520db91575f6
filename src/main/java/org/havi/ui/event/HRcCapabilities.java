package org.havi.ui.event;

import java.awt.event.KeyEvent;

/** The keys of the player's remote control. */
public class HRcCapabilities extends HKeyCapabilities
{
    private static final int[] KEYS = {
        KeyEvent.VK_0, KeyEvent.VK_1, KeyEvent.VK_2, KeyEvent.VK_3, KeyEvent.VK_4,
        KeyEvent.VK_5, KeyEvent.VK_6, KeyEvent.VK_7, KeyEvent.VK_8, KeyEvent.VK_9,
        KeyEvent.VK_UP, KeyEvent.VK_DOWN, KeyEvent.VK_LEFT, KeyEvent.VK_RIGHT, KeyEvent.VK_ENTER,
        403, 404, 405, 406,          // VK_COLORED_KEY_0..3
        461,                         // VK_POPUP_MENU
        KeyEvent.VK_PAUSE, 412, 413, 415, 417, 424, 425 // pause, rewind, stop, play, fast forward, track prev/next
    };

    static int[] getSupported()
    {
        return (int[]) KEYS.clone();
    }
}
