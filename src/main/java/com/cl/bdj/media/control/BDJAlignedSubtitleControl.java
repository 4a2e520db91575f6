/*
 * Holds a player's aligned-subtitle value, which starts at 0, and keeps the
 * AlignedSubtitleListeners to which deliver passes AlignedSubtitleChangeEvents.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.blurayx.s3d.media.AlignedSubtitleChangeEvent;
import org.blurayx.s3d.media.AlignedSubtitleControl;
import org.blurayx.s3d.media.AlignedSubtitleListener;

public class BDJAlignedSubtitleControl extends BDJControl implements AlignedSubtitleControl
{
	private int m_AlignedSubtitle = 0;

	public BDJAlignedSubtitleControl(BasicPlayer player, PlayerEventManager manager)
	{
	}

	public synchronized int getAlignedSubtitle()
	{
		return m_AlignedSubtitle;
	}

	/**
	 * Stores the value under the object's lock, the same lock getAlignedSubtitle takes, so a later
	 * read sees it.
	 */
	public synchronized void setAlignedSubtitle(int value)
	{
		m_AlignedSubtitle = value;
	}

	public void addAlignedSubtitleListener(AlignedSubtitleListener l)
	{
		addListener(l);
	}

	public void removeAlignedSubtitleListener(AlignedSubtitleListener l)
	{
		removeListener(l);
	}

	/**
	 * Casts both arguments, so any other listener or event type throws ClassCastException.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((AlignedSubtitleListener) listener).alignedSubtitleChange((AlignedSubtitleChangeEvent) e);
	}
}
