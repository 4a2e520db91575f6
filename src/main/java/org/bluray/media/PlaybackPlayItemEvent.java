/*
 * Immutable event carrying the number of the play item that was reached, stored as given.
 */
package org.bluray.media;

import java.util.EventObject;

public class PlaybackPlayItemEvent extends EventObject
{
	private final int m_PlayItem;

	public PlaybackPlayItemEvent(Object source, int playitem)
	{
		super(source);
		m_PlayItem = playitem;
	}

	public int getPlayItem()
	{
		return m_PlayItem;
	}
}
