/*
 * Immutable event carrying the media time it refers to, as a long, and the id that was passed to
 * notifyWhen, so a listener can tell requests apart.
 */
package org.davic.media;

import java.util.EventObject;

public class MediaTimeEvent extends EventObject
{
	private final long m_EventTime;

	private final int m_Id;

	public MediaTimeEvent(Object source, long eventTime, int id)
	{
		super(source);
		m_EventTime = eventTime;
		m_Id = id;
	}

	public long getEventTime()
	{
		return m_EventTime;
	}

	public int getEventId()
	{
		return m_Id;
	}
}
