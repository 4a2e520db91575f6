/*
 * Immutable event carrying the number of the mark that was reached, stored as given.
 */
package org.bluray.media;

import java.util.EventObject;

public class PlaybackMarkEvent extends EventObject
{
	private final int m_Mark;

	public PlaybackMarkEvent(Object source, int mark)
	{
		super(source);
		m_Mark = mark;
	}

	public int getMark()
	{
		return m_Mark;
	}
}
