/*
 * Control that asks for a listener callback at a given media time, with or without an id.
 */
package org.davic.media;

import javax.media.Control;

public interface MediaTimeEventControl extends Control
{
	public void notifyWhen(MediaTimeEventListener l, long mediaTime, int id);

	public void notifyWhen(MediaTimeEventListener l, long mediaTime);
}
