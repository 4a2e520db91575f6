package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.PlayListPlayer;

import java.util.ArrayList;
import java.util.EventObject;

import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;

/**
 * The media times applications wait for. The native player watches the registered times and
 * reports each one reached (message 17), which goes to every listener registered for that time.
 */
public class PlayListMediaTimeEventControl extends BDJControl implements MediaTimeEventControl
{
	/** Entries {MediaTimeEventListener, Long media time, Integer id}. */
	private final ArrayList m_Entries = new ArrayList(0);

	private final PlayListPlayer m_Player;

	public PlayListMediaTimeEventControl(PlayListPlayer player)
	{
		m_Player = player;
	}

	public void notifyWhen(MediaTimeEventListener l, long mediaTime, int id)
	{
		if (null == l)
			return;
		synchronized (m_Entries)
		{
			m_Entries.add(new Object[] { l, new Long(mediaTime), new Integer(id) });
		}
		refreshMediaTimeNotification();
	}

	public void notifyWhen(MediaTimeEventListener l, long mediaTime)
	{
		notifyWhen(l, mediaTime, 0);
	}

	/**
	 * Hands every registered media time to the native player again (before each play), each time
	 * once: its report reaches all the listeners of that time.
	 */
	public void refreshMediaTimeNotification()
	{
		ArrayList distinct = new ArrayList();
		synchronized (m_Entries)
		{
			for (int i = 0; i < m_Entries.size(); i++)
			{
				Object time = ((Object[]) m_Entries.get(i))[1];
				if (!distinct.contains(time))
					distinct.add(time);
			}
		}
		long[] times = new long[distinct.size()];
		for (int i = 0; i < times.length; i++)
			times[i] = ((Long) distinct.get(i)).longValue();
		BDJMediaControlHelper.getInstance().setMediaTimeNotification(times);
	}

	/** The native player reached lMediaTime: queued on the player's event thread (none once closed). */
	public void postMediaTimeEvent(long lMediaTime)
	{
		m_Player.postControlEvent(this, new MediaTimeEvent(this, lMediaTime, 0));
	}

	/** Each listener registered for the event's time gets an event with its own id. */
	public void dispatchEvent(EventObject e)
	{
		long lTime = ((MediaTimeEvent) e).getEventTime();
		Object[] entries;
		synchronized (m_Entries)
		{
			entries = m_Entries.toArray();
		}
		for (int i = 0; i < entries.length; i++)
		{
			Object[] entry = (Object[]) entries[i];
			if (((Long) entry[1]).longValue() == lTime)
				callListener(entry[0], new MediaTimeEvent(this, lTime, ((Integer) entry[2]).intValue()));
		}
	}

	protected void deliver(Object listener, EventObject e)
	{
		((MediaTimeEventListener) listener).receiveMediaTimeEvent((MediaTimeEvent) e);
	}
}
