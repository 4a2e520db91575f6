/*
 * Turns a player's state changes into the standard JMF, DAVIC, DVB, JavaTV and Blu-ray event
 * objects and routes each one through the player. Resource, rate and media-time events are
 * controller events whose source is the player. Every other event goes to the listeners of a
 * control, which is taken from an argument, looked up on the player by interface name, or read
 * from the event's own source. Every route ends in the BasicPlayer given at construction, and that
 * player does the actual posting.
 */
package com.cl.bdj.media;

import com.cl.bdj.media.control.BDJAngleControl;
import com.cl.bdj.media.control.BDJControl;
import com.cl.bdj.media.control.BDJPlaybackControl;
import com.cl.bdj.media.control.BDJUOMaskTableControl;

import java.util.EventObject;

import javax.media.ControllerEvent;
import javax.media.RateChangeEvent;
import javax.media.Time;
import javax.tv.media.MediaSelectSucceededEvent;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.PiPStatusEvent;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableChangedEvent;
import org.bluray.media.UOMaskTableControl;
import org.bluray.media.UOMaskedEvent;
import org.bluray.net.BDLocator;
import org.blurayx.s3d.media.AlignedSubtitleChangeEvent;
import org.blurayx.s3d.media.AlignedSubtitleControl;
import org.blurayx.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;
import org.davic.media.MediaTimePositionChangedEvent;
import org.davic.media.ResourceReturnedEvent;
import org.davic.media.ResourceUnavailableEvent;
import org.davic.media.ResourceWithdrawnEvent;
import org.dvb.media.SubtitleAvailableEvent;
import org.dvb.media.SubtitleNotAvailableEvent;
import org.dvb.media.SubtitleNotSelectedEvent;
import org.dvb.media.SubtitleSelectedEvent;

/**
 * Posts a player's events to the application: controller events through the player's
 * ControllerListeners, the others to the listeners of the control they belong to, all on the
 * player's event thread (in the player's application). A closed player posts nothing.
 */
public class PlayerEventManager
{
	/**
	 * The one player that every event names as its source or is posted through. It is set once, so
	 * every call on an instance reaches the same player.
	 */
	private final BasicPlayer m_Player;

	public PlayerEventManager(BasicPlayer player)
	{
		m_Player = player;
	}

	/** To the listeners of c on the player's event thread; nothing once the player is closed. */
	private void post(BDJControl c, EventObject e)
	{
		m_Player.postControlEvent(c, e);
	}

	/**
	 * Looks the control up by its interface name on each call. The cast throws ClassCastException
	 * if the player returns a control that is not a BDJControl.
	 */
	private void post(String controlName, EventObject e)
	{
		post((BDJControl) m_Player.getControl(controlName), e);
	}

	/** The player itself drops controller events once it is closed. */
	private void post(ControllerEvent e)
	{
		m_Player.postControllerEvent(e);
	}

	/**
	 * The cast requires c to be a BDJControl subclass such as BDJAlignedSubtitleControl. The value
	 * goes into the event unchanged.
	 */
	public void postAlignedSubtitleChangeEvent(AlignedSubtitleControl c, int value)
	{
		post((BDJControl) c, new AlignedSubtitleChangeEvent(c, value));
	}

	public void postAngleChangeEvent(BDJAngleControl c, int angle)
	{
		post(c, new AngleChangeEvent(c, angle));
	}

	public void postGraphicsOffsetSequenceChangeEvent(GraphicsOffsetSequenceControl c, int sequenceId)
	{
		post((BDJControl) c, new GraphicsOffsetSequenceChangeEvent(c, sequenceId));
	}

	/**
	 * Goes to the listeners of the player's MediaSelectControl, but the event's source is the
	 * player, not the control.
	 */
	public void postMediaSelectSucceededEvent(BDLocator[] selection)
	{
		post("javax.tv.media.MediaSelectControl", new MediaSelectSucceededEvent(m_Player, selection));
	}

	/**
	 * A controller event: the three ints and the media time pass unchanged into the DAVIC event.
	 */
	public void postMediaTimePositionChangedEvent(int previous, int current, int target, Time mediaTime)
	{
		post(new MediaTimePositionChangedEvent(m_Player, previous, current, target, mediaTime));
	}

	/**
	 * The event arrives already built, and its source decides which control's listeners receive
	 * it.
	 */
	public void postPiPStatusChange(PiPStatusEvent e)
	{
		postToSource(e);
	}

	public void postPlaybackMarkEvent(BDJPlaybackControl c, int mark)
	{
		post(c, new PlaybackMarkEvent(c, mark));
	}

	public void postPlaybackPlayItemEvent(BDJPlaybackControl c, int playItem)
	{
		post(c, new PlaybackPlayItemEvent(c, playItem));
	}

	public void postRateChangeEvent(float rate)
	{
		post(new RateChangeEvent(m_Player, rate));
	}

	public void postResourceReturnedEvent()
	{
		post(new ResourceReturnedEvent(m_Player));
	}

	public void postResourceUnavailableEvent()
	{
		post(new ResourceUnavailableEvent(m_Player));
	}

	public void postResourceWithdrawnEvent()
	{
		post(new ResourceWithdrawnEvent(m_Player));
	}

	/**
	 * The four subtitle events share one route. Their source is the player's
	 * SubtitlingEventControl, so postToSource delivers them to that control's listeners.
	 */
	public void postSubtitleAvailableEvent()
	{
		postToSource(new SubtitleAvailableEvent(subtitleControl()));
	}

	public void postSubtitleNotAvailableEvent()
	{
		postToSource(new SubtitleNotAvailableEvent(subtitleControl()));
	}

	public void postSubtitleSelectedEvent()
	{
		postToSource(new SubtitleSelectedEvent(subtitleControl()));
	}

	public void postSubtitleNotSelectedEvent()
	{
		postToSource(new SubtitleNotSelectedEvent(subtitleControl()));
	}

	private Object subtitleControl()
	{
		return m_Player.getControl("org.dvb.media.SubtitlingEventControl");
	}

	/** For events whose source is the control whose listeners get them. */
	private void postToSource(EventObject e)
	{
		// Throws ClassCastException when the event's source is not a BDJControl.
		post((BDJControl) e.getSource(), e);
	}

	public void postUOMaskTableChangedEvent(UOMaskTableControl c)
	{
		post((BDJControl) c, new UOMaskTableChangedEvent(c));
	}

	public void postUOMaskedEvent(BDJUOMaskTableControl c, int position)
	{
		post(c, new UOMaskedEvent(c, position));
	}
}
