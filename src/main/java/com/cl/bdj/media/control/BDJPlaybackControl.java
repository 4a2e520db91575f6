package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;

public class BDJPlaybackControl extends BDJControl implements PlaybackControl
{
	public BDJPlaybackControl(BasicPlayer player, PlayerEventManager manager)
	{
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
		if (e instanceof PlaybackMarkEvent)
			((PlaybackListener) listener).markReached((PlaybackMarkEvent) e);
		else
			((PlaybackListener) listener).playItemReached((PlaybackPlayItemEvent) e);
	}
}
