/*
 * Event with no data beyond its source, signalling that the mask table changed.
 */
package org.bluray.media;

import java.util.EventObject;

public class UOMaskTableChangedEvent extends EventObject
{
	public UOMaskTableChangedEvent(Object source)
	{
		super(source);
	}
}
