package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.media.PlayListPlayer;

import org.dvb.media.BackgroundVideoPresentationControl;
import org.dvb.media.VideoTransformation;

/** The video's transformation (plane 2), through the player's transformation calls. */
public class PlaylistBackgroundVideoControl extends BDJControl implements
		BackgroundVideoPresentationControl
{
	private final PlayListPlayer m_PlayListPlayer;

	public PlaylistBackgroundVideoControl(PlayListPlayer player)
	{
		m_PlayListPlayer = player;
	}

	public boolean setVideoTransformation(VideoTransformation t)
	{
		return m_PlayListPlayer.setVideoTransform(t);
	}

	public VideoTransformation getVideoTransformation()
	{
		return m_PlayListPlayer.getVideoTransformation();
	}

	/** At start: the transformation set before the video was presented, if any, goes to plane 2. */
	public void applyVideoTransformation(VideoTransformation pending)
	{
		if (null != pending)
			BDJPlaneControlHelper.setVideoTransformation(pending, 2);
	}
}
