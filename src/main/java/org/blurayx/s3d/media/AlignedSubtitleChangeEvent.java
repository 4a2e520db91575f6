/*
 * Immutable event carrying the new aligned subtitle value, an int stored as given.
 */
package org.blurayx.s3d.media;

import java.util.EventObject;

public class AlignedSubtitleChangeEvent extends EventObject
{
	private final int m_Value;

	public AlignedSubtitleChangeEvent(Object source, int value)
	{
		super(source);
		m_Value = value;
	}

	public int getAlignedSubtitle()
	{
		return m_Value;
	}
}
