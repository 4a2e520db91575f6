/*
 * Reports the graphics offset sequence in use by asking BDJMediaControlHelper on each call. It
 * keeps GraphicsOffsetSequenceListeners in BDJControl's list, and dispatched events reach them as
 * GraphicsOffsetSequenceChangeEvents.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import java.util.EventObject;

import org.blurayx.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;
import org.blurayx.s3d.media.GraphicsOffsetSequenceListener;

public class BDJGraphicsOffsetSequenceControl extends BDJControl implements GraphicsOffsetSequenceControl
{
	public BDJGraphicsOffsetSequenceControl(BasicPlayer player, PlayerEventManager manager)
	{
	}

	/** The offset sequence the player uses now (255: none). */
	public int getSequenceId()
	{
		// Nothing is cached here, so each call reflects the helper's value at that moment.
		return BDJMediaControlHelper.getInstance().getGraphicsOffsetSequenceId();
	}

	public void addGraphicsOffsetSequenceListener(GraphicsOffsetSequenceListener l)
	{
		addListener(l);
	}

	public void removeGraphicsOffsetSequenceListener(GraphicsOffsetSequenceListener l)
	{
		removeListener(l);
	}

	/**
	 * If the event is not a GraphicsOffsetSequenceChangeEvent, the cast throws; callListener logs
	 * that and the remaining listeners still run.
	 */
	protected void deliver(Object listener, EventObject e)
	{
		((GraphicsOffsetSequenceListener) listener).offsetSequenceChange((GraphicsOffsetSequenceChangeEvent) e);
	}
}
