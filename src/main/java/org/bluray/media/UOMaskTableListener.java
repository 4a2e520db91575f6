/*
 * Callback for two cases: the mask table changed, or a masked operation was met.
 */
package org.bluray.media;

import java.util.EventListener;

public interface UOMaskTableListener extends EventListener
{
	public void receiveUOMaskTableChangedEvent(UOMaskTableChangedEvent e);

	public void receiveUOMaskedEvent(UOMaskedEvent e);
}
