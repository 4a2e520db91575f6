/*
 * Keeps a mute flag and a linear level clamped to 0..1, with dB derived from the level on each
 * read. Each real change posts a GainChangeEvent to the player. The player's event thread later
 * dispatches that event to the GainChangeListeners through deliver.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;

import java.util.EventObject;

import javax.media.GainChangeEvent;
import javax.media.GainChangeListener;
import javax.media.GainControl;

/**
 * A gain setting (level 0 to 1, dB = 20 log10 level, mute); each change goes to the
 * GainChangeListeners.
 */
public abstract class BDJGainControl extends BDJControl implements GainControl
{
	private boolean m_Mute = false;

	private float m_Level = 1.0F;

	private final BasicPlayer m_Player;

	/** player: the player whose event thread delivers the GainChangeEvents */
	protected BDJGainControl(BasicPlayer player)
	{
		m_Player = player;
	}

	public void setMute(boolean mute)
	{
		// The flag changes under the lock, but the event is posted after the lock is released;
		// changed re-reads all values, so the event shows the state at posting time.
		synchronized (this)
		{
			// Setting the same value again posts no event.
			if (m_Mute == mute)
				return;
			m_Mute = mute;
		}
		changed();
	}

	public synchronized boolean getMute()
	{
		return m_Mute;
	}

	public float setDB(float gain)
	{
		// dB is turned into a level before clamping: -6 dB gives 10^(-0.3), about 0.501; +6 dB
		// gives about 1.995, which is clamped to 1.
		setLevel((float) Math.pow(10.0, gain / 20.0));
		// Returns the dB of the clamped level, so the +6 dB request above returns 0.
		return getDB();
	}

	public synchronized float getDB()
	{
		// A level of 0.5 gives about -6.02 dB; a level of 0 gives log10(0), so this returns
		// negative infinity.
		return (float) (20.0 * Math.log10(m_Level));
	}

	public float setLevel(float level)
	{
		synchronized (this)
		{
			// For example, 1.5 becomes 1 and -0.2 becomes 0 before the comparison, so out-of-range
			// requests at a bound post no event.
			level = Math.max(0.0F, Math.min(1.0F, level));
			if (m_Level == level)
				return level;
			m_Level = level;
		}
		changed();
		return level;
	}

	public synchronized float getLevel()
	{
		return m_Level;
	}

	public void addGainChangeListener(GainChangeListener l)
	{
		addListener(l);
	}

	public void removeGainChangeListener(GainChangeListener l)
	{
		removeListener(l);
	}

	private void changed()
	{
		// With no player, level and mute still change but no listener hears of it.
		if (null != m_Player)
			m_Player.postControlEvent(this, new GainChangeEvent(this, getMute(), getDB(), getLevel()));
	}

	/**
	 * Every event is cast to GainChangeEvent; the events posted by changed always are one.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((GainChangeListener) listener).gainChange((GainChangeEvent) e);
	}
}
