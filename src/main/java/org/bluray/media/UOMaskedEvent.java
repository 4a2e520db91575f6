/*
 * Immutable event carrying one int position, stored as given, together with its source.
 */
package org.bluray.media;

import java.util.EventObject;

public class UOMaskedEvent extends EventObject
{
	private final int m_Position;

	public UOMaskedEvent(Object source, int position)
	{
		super(source);
		m_Position = position;
	}

	public int getPosition()
	{
		return m_Position;
	}
}
