/*
 * Callback for subtitle status changes; since it takes a plain EventObject, receivers must check
 * the event's class.
 */
package org.dvb.media;

import java.util.EventListener;
import java.util.EventObject;

public interface SubtitleListener extends EventListener
{
	public void subtitleStatusChanged(EventObject e);
}
