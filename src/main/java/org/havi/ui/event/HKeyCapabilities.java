package org.havi.ui.event;

/** Keys of a keyboard: the player has none, its keys come from the remote (HRcCapabilities). */
public class HKeyCapabilities
{
    static int[] getSupported()
    {
        return new int[0];
    }
}
