/*
 * Lazily created single instance that records whether video is playing; the flag is written under
 * the instance lock.
 */
package com.cl.bdj.helper;

/** Frame-accurate animation is told whether video plays. */
public class FAAManager
{
	private static FAAManager s_Instance = null;

	private boolean m_VideoPlayback = false;

	private FAAManager()
	{
	}

	public static synchronized FAAManager getInstance()
	{
		if (null == s_Instance)
			s_Instance = new FAAManager();
		return s_Instance;
	}

	public synchronized void setVideoPlayback(boolean bPlaying)
	{
		m_VideoPlayback = bPlaying;
	}
}
