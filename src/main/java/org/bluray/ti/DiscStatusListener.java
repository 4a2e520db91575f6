/*
 * Callback that receives DiscStatusEvent objects about the disc's status.
 */
package org.bluray.ti;

import java.util.EventListener;

public interface DiscStatusListener extends EventListener
{
    public void receiveDiscStatus(DiscStatusEvent event);
}
