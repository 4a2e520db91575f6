/*
 * ControllerEvent carrying only its controller source, for a resource that could not be obtained.
 */
package org.davic.media;

import javax.media.Controller;
import javax.media.ControllerEvent;

public class ResourceUnavailableEvent extends ControllerEvent
{
	public ResourceUnavailableEvent(Controller source)
	{
		super(source);
	}
}
