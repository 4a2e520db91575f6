/*
 * Event with no data beyond its source, signalling that subtitles are selected.
 */
package org.dvb.media;

import java.util.EventObject;

public class SubtitleSelectedEvent extends EventObject
{
	public SubtitleSelectedEvent(Object source)
	{
		super(source);
	}
}
