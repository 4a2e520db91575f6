/*
 * Subtitle status listeners for the player. Registration goes through BDJControl's list, and
 * deliver hands each dispatched event on to subtitleStatusChanged unchanged.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.SubtitlingControl;
import org.dvb.media.SubtitleListener;
import org.dvb.media.SubtitlingEventControl;

public class BDJSubtitlingControl extends BDJControl implements SubtitlingControl, SubtitlingEventControl
{
	public BDJSubtitlingControl(BasicPlayer player, PlayerEventManager manager)
	{
	}

	public void addSubtitleListener(SubtitleListener l)
	{
		addListener(l);
	}

	public void removeSubtitleListener(SubtitleListener l)
	{
		removeListener(l);
	}

	/**
	 * No cast is needed, since the listener takes a plain EventObject; any event the player
	 * dispatches reaches it.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((SubtitleListener) listener).subtitleStatusChanged(e);
	}
}
