/*
 * Lets applications skip within the current playlist and hear of marks and play items reached.
 * Each skip first asks BDJMediaControlHelper whether the item or mark exists in the player's
 * current playlist, and throws IllegalArgumentException if not. Only after that check does it ask
 * the player to skip, with the other coordinate set to its invalid id.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;

public class BDJPlaybackControl extends BDJControl implements PlaybackControl
{
	private final PlayListPlayer m_Player;

	public BDJPlaybackControl(PlayListPlayer player, PlayerEventManager manager)
	{
		m_Player = player;
	}

	public void skipToMark(int mark)
	{
		// The check runs first, so a missing mark throws before the player is asked to move.
		checkExists(PlayListPlayer.InvalidPlayItemID, mark);
		// The skip's result is dropped here, while skipToPlayItem returns it.
		m_Player.skipToTime(PlayListPlayer.InvalidPlayItemID, mark);
	}

	public boolean skipToPlayItem(int item)
	{
		checkExists(item, PlayListPlayer.InvalidPlayMarkID);
		return m_Player.skipToTime(item, PlayListPlayer.InvalidPlayMarkID);
	}

	/** The player's playlist must have the item or mark. */
	private void checkExists(int item, int mark)
	{
		// A query result of -1 means the pair was not found; any other value lets the skip go
		// ahead.
		if (-1L == BDJMediaControlHelper.getInstance().getPlayListInfo(4098, m_Player.getCurrentPlayListID(),
				new long[] { item, mark }))
			throw new IllegalArgumentException("no such item or mark: " + item + ", " + mark);
	}

	public void addPlaybackControlListener(PlaybackListener l)
	{
		addListener(l);
	}

	public void removePlaybackControlListener(PlaybackListener l)
	{
		removeListener(l);
	}

	protected void deliver(Object listener, EventObject e)
	{
		// Mark events go to markReached; any other event is taken as a play item event, and a
		// failed cast is logged by callListener.
		if (e instanceof PlaybackMarkEvent)
			((PlaybackListener) listener).markReached((PlaybackMarkEvent) e);
		else
			((PlaybackListener) listener).playItemReached((PlaybackPlayItemEvent) e);
	}
}
