/*
 * Picture-in-picture status listeners for the player. They register through BDJControl's list, and
 * each dispatched event reaches them as a PiPStatusEvent. BDJAsynchronousPiPControl reuses all of
 * this.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.PiPControl;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PiPStatusListener;

public class BDJPiPControl extends BDJControl implements PiPControl
{
	public BDJPiPControl(BasicPlayer player, PlayerEventManager manager)
	{
	}

	public void addPiPStatusListener(PiPStatusListener l)
	{
		addListener(l);
	}

	public void removePiPStatusListener(PiPStatusListener l)
	{
		removeListener(l);
	}

	/**
	 * If the event is not a PiPStatusEvent, the cast throws; callListener logs that and the other
	 * listeners still run.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((PiPStatusListener) listener).piPStatusChange((PiPStatusEvent) e);
	}
}
