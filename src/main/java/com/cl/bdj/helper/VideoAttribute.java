/*
 * Holds a video resolution and aspect ratio; both getters return new Dimension copies, so callers
 * cannot change the stored values.
 */
package com.cl.bdj.helper;

import java.awt.Dimension;

public class VideoAttribute
{
	private Dimension m_Resolution;

	private Dimension m_AspectRatio;

	public VideoAttribute(Dimension resolution, Dimension aspectRatio)
	{
		m_Resolution = resolution;
		m_AspectRatio = aspectRatio;
	}

	public Dimension getVideoResolution()
	{
		return new Dimension(m_Resolution);
	}

	public Dimension getVideoAspectRatio()
	{
		return new Dimension(m_AspectRatio);
	}
}
