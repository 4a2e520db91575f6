/*
 * Media selection listeners for the player. Registration goes through BDJControl's list, and
 * deliver reports every dispatched event to each listener as a completed selection.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import javax.tv.media.MediaSelectEvent;
import javax.tv.media.MediaSelectListener;

import org.dvb.media.DVBMediaSelectControl;

public class BDJDVBMediaSelectControl extends BDJControl implements DVBMediaSelectControl
{
	/**
	 * The arguments come in the order manager, player, unlike most controls in this package.
	 */
	public BDJDVBMediaSelectControl(PlayerEventManager manager, BasicPlayer player)
	{
	}

	public void addMediaSelectListener(MediaSelectListener l)
	{
		addListener(l);
	}

	public void removeMediaSelectListener(MediaSelectListener l)
	{
		removeListener(l);
	}

	/**
	 * Every event is cast to MediaSelectEvent and reported as selectionComplete; a cast failure is
	 * logged by callListener.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((MediaSelectListener) listener).selectionComplete((MediaSelectEvent) e);
	}
}
