/*
 * RestartingEvent for a media time position change; it passes the states and media time to its
 * superclass unchanged.
 */
package org.davic.media;

import javax.media.Controller;
import javax.media.RestartingEvent;
import javax.media.Time;

public class MediaTimePositionChangedEvent extends RestartingEvent
{
	public MediaTimePositionChangedEvent(Controller source, int previous, int current, int target, Time mediaTime)
	{
		super(source, previous, current, target, mediaTime);
	}
}
