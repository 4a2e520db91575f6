/*
 * Immutable description of a clip rectangle, two scale factors and a screen position. The
 * constructor and getters copy the rectangle and the point, so later changes to the caller's
 * objects never reach the stored values.
 */
package org.dvb.media;

import java.awt.Rectangle;

import org.havi.ui.HScreenPoint;

public class VideoTransformation
{
	private Rectangle m_ClipRegion;

	private float m_ScaleX;

	private float m_ScaleY;

	private HScreenPoint m_Position;

	public VideoTransformation(Rectangle clipRect, float horizontalScalingFactor, float verticalScalingFactor,
			HScreenPoint location)
	{
		// A null clip region or position stays null, and its getter then returns null.
		m_ClipRegion = null == clipRect ? null : new Rectangle(clipRect);
		m_ScaleX = horizontalScalingFactor;
		m_ScaleY = verticalScalingFactor;
		m_Position = null == location ? null : new HScreenPoint(location.x, location.y);
	}

	public Rectangle getClipRegion()
	{
		return null == m_ClipRegion ? null : new Rectangle(m_ClipRegion);
	}

	public float[] getScalingFactors()
	{
		// Index 0 is the horizontal factor and 1 the vertical; each call returns a new array.
		return new float[] { m_ScaleX, m_ScaleY };
	}

	public HScreenPoint getVideoPosition()
	{
		return null == m_Position ? null : new HScreenPoint(m_Position.x, m_Position.y);
	}

}
