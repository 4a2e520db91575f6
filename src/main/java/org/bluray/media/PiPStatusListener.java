/*
 * Callback that receives PiPStatusEvent objects from the PiPControl it registered with.
 */
package org.bluray.media;

import java.util.EventListener;

public interface PiPStatusListener extends EventListener
{
	public void piPStatusChange(PiPStatusEvent e);
}
