/*
 * Converts between the AWT and DVB video geometry types and the flat arrays that the native
 * per-plane calls use. Each getter reads a native array and returns null when the native side
 * gives none. Each setter flattens its argument and returns the native success flag.
 */
package com.cl.bdj.helper;

import java.awt.Rectangle;

import javax.tv.media.AWTVideoSize;

import org.dvb.media.VideoTransformation;
import org.havi.ui.HScreenPoint;

public final class BDJPlaneControlHelper
{
	public static AWTVideoSize getAWTVideoSize(int plane)
	{
		int[] r = getAWTVideoSizeFromC(plane);
		if (null == r)
			return null;
		// Eight values: the source rectangle, then the destination, each as x, y, width, height,
		// so {0,0,1920,1080, 0,0,960,540} maps the full frame to its top-left quarter.
		return new AWTVideoSize(new Rectangle(r[0], r[1], r[2], r[3]), new Rectangle(r[4], r[5], r[6], r[7]));
	}

	public static boolean setAWTVideoSize(AWTVideoSize size, int plane)
	{
		Rectangle s = size.getSource();
		Rectangle d = size.getDestination();
		// The same eight-value layout as the getter reads, so a value read back can be written
		// unchanged.
		return setAWTVideoSizeToC(plane, new int[] { s.x, s.y, s.width, s.height, d.x, d.y, d.width, d.height });
	}

	/** The native answer is {clip set, clip x, y, w, h, scale x, scale y, position x, y}. */
	public static VideoTransformation getVideoTransformation(int plane)
	{
		float[] t = getVideoTransformationFromC(plane);
		if (null == t)
			return null;
		// A zero flag gives a null clip region; the clip's float fields are truncated to ints.
		Rectangle clip = 0 == t[0] ? null : new Rectangle((int) t[1], (int) t[2], (int) t[3], (int) t[4]);
		return new VideoTransformation(clip, t[5], t[6], new HScreenPoint(t[7], t[8]));
	}

	public static boolean setVideoTransformation(VideoTransformation vt, int plane)
	{
		Rectangle c = vt.getClipRegion();
		float[] scale = vt.getScalingFactors();
		HScreenPoint p = vt.getVideoPosition();
		int[] clip = null == c ? null : new int[] { c.x, c.y, c.width, c.height };
		// A null clip is passed as a null array and a missing position as (0, 0); scale[0] and
		// scale[1] are the two scaling factors in the order VideoTransformation gives them.
		return setVideoTransformationToC(plane, clip, scale[0], scale[1], null == p ? 0 : p.x, null == p ? 0 : p.y);
	}

	private static native int[] getAWTVideoSizeFromC(int plane);

	private static native boolean setAWTVideoSizeToC(int plane, int[] rects);

	private static native float[] getVideoTransformationFromC(int plane);

	private static native boolean setVideoTransformationToC(int plane, int[] clip, float sx, float sy, float px, float py);

	public static native boolean isVideoTransformation(int plane);

	public static native void resetVideoTransformation(int plane);

	public static native boolean isPlaneScaling(int plane);

	public static native void inactivatePlane(int plane);

	public static native boolean is3DOutputMode();
}
