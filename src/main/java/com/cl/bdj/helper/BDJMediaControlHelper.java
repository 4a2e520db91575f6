/*
 * Java side of the native media control calls: one lazily created instance exposes native playlist
 * playback, rate, still, stream, codec and resource calls. It also has two pure-Java helpers that
 * turn native results into usable values: getVideoAttribute wraps the native integer array in a
 * VideoAttribute, and getVideoCodecName turns a codec code into a label.
 */
package com.cl.bdj.helper;

import java.awt.Dimension;

public class BDJMediaControlHelper
{
	private static BDJMediaControlHelper s_Instance = null;

	private BDJMediaControlHelper()
	{
	}

	/**
	 * Synchronized so that callers racing on the first use still create a single instance.
	 */
	public static synchronized BDJMediaControlHelper getInstance()
	{
		if (null == s_Instance)
			s_Instance = new BDJMediaControlHelper();
		return s_Instance;
	}

	/**
	 * Static, so it needs no instance and no native call.
	 */
	public static String getVideoCodecName(int codec)
	{
		switch (codec)
		{
			case 36865:
				return "MPEG-2";
			case 36866:
				return "VC-1";
			case 36867:
				return "MPEG-4 AVC";
			default:
				// An unmatched code is kept in the label, so 5 gives "Unknown(5)".
				return "Unknown(" + codec + ")";
		}
	}

	/** null when the player does not know the playlist's video. */
	public VideoAttribute getVideoAttribute(int pl, long time)
	{
		// The native result needs at least four entries: [0] and [1] become the resolution width
		// and height, [2] and [3] the aspect ratio width and height.
		int[] attr = getVideoAttributeFromC(pl, time);
		if (null == attr)
			return null;
		// For example {1920, 1080, 16, 9} gives a 1920x1080 resolution and a 16x9 aspect ratio.
		return new VideoAttribute(new Dimension(attr[0], attr[1]), new Dimension(attr[2], attr[3]));
	}

	private native int[] getVideoAttributeFromC(int pl, long time);

	public native long getPlayListInfo(int kind, int pl, long[] args);

	public native String getCurrentBDLocatorFromC(boolean markForm);

	public native float[] getCurrentSpeed();

	public native int getNumberOfStreams(int type, int pl, int item);

	public native int getNumberOfOffsetSequenceId(int pl, int item);

	public native int getGraphicsOffsetSequenceId();

	public native void setGraphicsOffsetSequenceId(int id);

	public native boolean is3DPlayList(int pl);

	public native boolean prefetchPlayList(int pl);

	public native int[] getVideoStreamCodec(int pl, int sv, long time);

	public native boolean setVideoCodec(int main, int sub);

	public native boolean deallocate(int res);

	public native long getCurrentMediaNanosecond();

	public native boolean getPiPDisplay();

	public native int setRate(float rate);

	public native int still(boolean freeze);

	public native void setStillState(boolean still);

	public native boolean isStillState();

	public native void cancelRateChangeRequest();

	public native boolean isPlayListExist(int pl);

	public native int setPlayListStopTime(long stop);

	public native int stopPlayList();

	public native int getPlayListPlaybackType(int pl);

	public native int playPlayList(int pl, int mark, int item, int pv, int pa, int sv, int sa, int pg, long start);

	public native int playPlayListAtTime(int pl, int pv, int pa, int sv, int sa, int pg, long time, long start);

	public native int linkPlayItemInPlayList(int item);

	public native int skipToMark(int mark);

	public native void syncMediaTime(long time);

	/** The media times the player is to report when playback reaches them. */
	public native void setMediaTimeNotification(long[] times);
}
