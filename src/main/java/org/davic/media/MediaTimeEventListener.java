/*
 * Callback that receives the MediaTimeEvent objects requested through notifyWhen.
 */
package org.davic.media;

import java.util.EventListener;

public interface MediaTimeEventListener extends EventListener
{
	public void receiveMediaTimeEvent(MediaTimeEvent e);
}
