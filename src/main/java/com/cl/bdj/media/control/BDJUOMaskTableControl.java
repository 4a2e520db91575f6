package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;

public class BDJUOMaskTableControl extends BDJControl implements UOMaskTableControl
{
	public BDJUOMaskTableControl(BasicPlayer player, PlayerEventManager manager)
	{
	}

	public void addUOMaskTableEventListener(UOMaskTableListener l)
	{
		addListener(l);
	}

	public void removeUOMaskTableEventListener(UOMaskTableListener l)
	{
		removeListener(l);
	}

	protected void deliver(Object listener, EventObject e)
	{
		if (e instanceof UOMaskedEvent)
			((UOMaskTableListener) listener).receiveUOMaskedEvent((UOMaskedEvent) e);
		else
			((UOMaskTableListener) listener).receiveUOMaskTableChangedEvent((UOMaskTableChangedEvent) e);
	}
}
