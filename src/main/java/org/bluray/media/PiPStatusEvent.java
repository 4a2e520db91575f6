/*
 * Event from a PiPControl carrying one availability flag. The constructor takes the flag before
 * the source.
 */
package org.bluray.media;

import java.util.EventObject;

public class PiPStatusEvent extends EventObject
{
	private final boolean m_Availability;

	public PiPStatusEvent(boolean availability, PiPControl source)
	{
		super(source);
		m_Availability = availability;
	}

	public boolean getAvailability()
	{
		return m_Availability;
	}
}
