/*
 * Exposes the current UO mask as a table of 64 booleans built from the player's mask word. It
 * keeps UOMaskTableListeners in BDJControl's list; deliver sends masked-operation events and
 * table-change events to the matching listener method.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.PlayListPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskTableListener;
import org.bluray.media.UOMaskedEvent;

public class BDJUOMaskTableControl extends BDJControl implements UOMaskTableControl
{
	private final PlayListPlayer m_Player;

	public BDJUOMaskTableControl(PlayListPlayer player, PlayerEventManager manager)
	{
		m_Player = player;
	}

	/** Entry i is bit i of the current play item's UO mask. */
	public boolean[] getMaskedUOTable()
	{
		long lMask = m_Player.getMaskedUOTable();
		// The table has one entry per bit of the 64-bit mask.
		boolean[] table = new boolean[64];
		// 1L keeps the shift in long arithmetic; an int 1 << i would wrap for i of 32 and above.
		// For example, mask 0x5 sets entries 0 and 2 and clears the rest.
		for (int i = 0; i < table.length; i++)
			table[i] = 0 != (lMask & (1L << i));
		return table;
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
		// UOMaskedEvents go to receiveUOMaskedEvent; any other event is cast to
		// UOMaskTableChangedEvent, and a failed cast is logged by callListener.
		if (e instanceof UOMaskedEvent)
			((UOMaskTableListener) listener).receiveUOMaskedEvent((UOMaskedEvent) e);
		else
			((UOMaskTableListener) listener).receiveUOMaskTableChangedEvent((UOMaskTableChangedEvent) e);
	}
}
