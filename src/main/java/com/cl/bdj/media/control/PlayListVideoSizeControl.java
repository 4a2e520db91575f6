package com.cl.bdj.media.control;

import com.cl.bdj.helper.BDJPlaneControlHelper;
import com.cl.bdj.helper.VideoAttribute;
import com.cl.bdj.media.PlayListPlayer;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;

import org.havi.ui.HScreen;

/** The video's size and place on screen (plane 2), through the player's size calls. */
public class PlayListVideoSizeControl extends BDJControl implements AWTVideoSizeControl
{
	private final PlayListPlayer m_PlayListPlayer;

	public PlayListVideoSizeControl(PlayListPlayer player)
	{
		m_PlayListPlayer = player;
	}

	public AWTVideoSize getSize()
	{
		return m_PlayListPlayer.getSize();
	}

	public boolean setSize(AWTVideoSize sz)
	{
		return m_PlayListPlayer.setSize(sz);
	}

	/** The whole video (1920x1080 when its attributes are unknown) over the whole screen. */
	public AWTVideoSize getDefaultSize()
	{
		VideoAttribute attr = m_PlayListPlayer.getVideoAttribute();
		Dimension video = (null != attr) ? attr.getVideoResolution() : new Dimension(1920, 1080);
		Dimension screen = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice()
				.getCurrentConfiguration().getPixelResolution();
		return new AWTVideoSize(new Rectangle(0, 0, video.width, video.height), new Rectangle(0, 0,
				screen.width, screen.height));
	}

	/** At start: the size set before the video was presented, if any, goes to plane 2. */
	public void applySetting(AWTVideoSize pending)
	{
		if (null != pending)
			BDJPlaneControlHelper.setAWTVideoSize(pending, 2);
	}
}
