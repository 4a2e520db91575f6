/*
 * Event with no data beyond its source, signalling that subtitles are not selected.
 */
package org.dvb.media;

import java.util.EventObject;

public class SubtitleNotSelectedEvent extends EventObject
{
	public SubtitleNotSelectedEvent(Object source)
	{
		super(source);
	}
}
