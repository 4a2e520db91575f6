/*
 * Immutable event carrying the new graphics offset sequence id, an int stored as given with its
 * source.
 */
package org.blurayx.s3d.media;

import java.util.EventObject;

public class GraphicsOffsetSequenceChangeEvent extends EventObject
{
	private final int m_SequenceId;

	public GraphicsOffsetSequenceChangeEvent(Object source, int sequenceId)
	{
		super(source);
		m_SequenceId = sequenceId;
	}

	public int getSequenceId()
	{
		return m_SequenceId;
	}
}
