/*
 * Immutable event carrying one angle number from its source, stored as given.
 */
package org.bluray.media;

import java.util.EventObject;

public class AngleChangeEvent extends EventObject
{
	private final int m_Angle;

	public AngleChangeEvent(Object source, int angle)
	{
		super(source);
		m_Angle = angle;
	}

	public int getAngle()
	{
		return m_Angle;
	}
}
