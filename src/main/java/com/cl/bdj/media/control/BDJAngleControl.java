/*
 * Angle change listeners for the player. Registration uses BDJControl's shared list, and each
 * event the player dispatches reaches every registered listener as an AngleChangeEvent through
 * deliver.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;

public class BDJAngleControl extends BDJControl implements AngleControl
{
	public BDJAngleControl(BasicPlayer player, PlayerEventManager manager)
	{
	}

	public void addAngleChangeListener(AngleChangeListener l)
	{
		// addListener skips null and a listener already registered, so adding the same one twice
		// still gets it one call per event.
		addListener(l);
	}

	public void removeAngleChangeListener(AngleChangeListener l)
	{
		removeListener(l);
	}

	/**
	 * If the event is not an AngleChangeEvent, the cast throws; callListener logs that and goes on
	 * to the other listeners.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((AngleChangeListener) listener).angleChange((AngleChangeEvent) e);
	}
}
