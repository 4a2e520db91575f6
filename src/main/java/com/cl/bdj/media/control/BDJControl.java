package com.cl.bdj.media.control;

import com.cl.bdj.util.BDJTrace;

import java.awt.Component;
import java.util.ArrayList;
import java.util.EventObject;

import javax.media.Control;

/**
 * Base of the player's controls: the listeners the applications registered on it.
 * The player hands each event to dispatchEvent on its event thread, in the application's thread
 * group. The controls' constructors take what PlayListPlayer.createControls passes; most need none
 * of it.
 */
public abstract class BDJControl implements Control
{
	private final ArrayList m_Listeners = new ArrayList(0);

	public Component getControlComponent()
	{
		return null;
	}

	protected void addListener(Object listener)
	{
		synchronized (m_Listeners)
		{
			if ((null != listener) && !m_Listeners.contains(listener))
				m_Listeners.add(listener);
		}
	}

	protected void removeListener(Object listener)
	{
		synchronized (m_Listeners)
		{
			m_Listeners.remove(listener);
		}
	}

	/** Hands e to every listener registered now. */
	public void dispatchEvent(EventObject e)
	{
		Object[] listeners;
		synchronized (m_Listeners)
		{
			listeners = m_Listeners.toArray();
		}
		for (int i = 0; i < listeners.length; i++)
			callListener(listeners[i], e);
	}

	/** A listener that throws does not keep the event from the others. */
	protected void callListener(Object listener, EventObject e)
	{
		try
		{
			deliver(listener, e);
		}
		catch (Throwable t)
		{
			BDJTrace.error(new StringBuffer().append("listener failed: ").append(t).toString());
			BDJTrace.printStack(t.getStackTrace());
		}
	}

	/** Hands e to one listener of this control; controls without events keep this. */
	protected void deliver(Object listener, EventObject e)
	{
	}
}
