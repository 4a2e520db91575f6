package com.cl.bdj.helper;

import java.awt.Dimension;

/**
 * Playback commands and questions to the native player.
 */
public class BDJMediaControlHelper
{
	private static BDJMediaControlHelper s_Instance = null;

	private BDJMediaControlHelper()
	{
	}

	public static synchronized BDJMediaControlHelper getInstance()
	{
		if (null == s_Instance)
			s_Instance = new BDJMediaControlHelper();
		return s_Instance;
	}

	public static String getVideoCodecName(int nCodec)
	{
		switch (nCodec)
		{
			case 36865:
				return "MPEG-2";
			case 36866:
				return "VC-1";
			case 36867:
				return "MPEG-4 AVC";
			default:
				return "Unknown(" + nCodec + ")";
		}
	}

	/** null when the player does not know the playlist's video. */
	public VideoAttribute getVideoAttribute(int nPlayList, long lMediaTime)
	{
		int[] attr = getVideoAttributeFromC(nPlayList, lMediaTime);
		if (null == attr)
			return null;
		return new VideoAttribute(new Dimension(attr[0], attr[1]), new Dimension(attr[2], attr[3]));
	}

	private native int[] getVideoAttributeFromC(int nPlayList, long lMediaTime);

	public native long getPlayListInfo(int nKind, int nPlayList, long[] args);

	public native String getCurrentBDLocatorFromC(boolean bIsPLMarkForm);

	public native float[] getCurrentSpeed();

	public native int getNumberOfStreams(int nType, int nPlayList, int nPlayItem);

	public native int getNumberOfOffsetSequenceId(int nPlayList, int nPlayItem);

	public native int getGraphicsOffsetSequenceId();

	public native void setGraphicsOffsetSequenceId(int nId);

	public native boolean is3DPlayList(int nPlayList);

	public native boolean prefetchPlayList(int nPlayList);

	public native int[] getVideoStreamCodec(int nPlayList, int nSecondaryVideo, long lMediaTime);

	public native boolean setVideoCodec(int nMainCodec, int nSubCodec);

	public native boolean deallocate(int nResource);

	public native long getCurrentMediaNanosecond();

	public native boolean getPiPDisplay();

	public native int setRate(float fRate);

	public native int still(boolean bFreeze);

	public native void setStillState(boolean bStill);

	public native boolean isStillState();

	public native void cancelRateChangeRequest();

	public native boolean isPlayListExist(int nPlayList);

	public native int setPlayListStopTime(long lStopTime);

	public native int stopPlayList();

	public native int getPlayListPlaybackType(int nPlayList);

	public native int playPlayList(int nPlayList, int nMark, int nPlayItem, int nPrimaryVideo, int nPrimaryAudio,
			int nSecondaryVideo, int nSecondaryAudio, int nPGText, long lStartTime);

	public native int playPlayListAtTime(int nPlayList, int nPrimaryVideo, int nPrimaryAudio, int nSecondaryVideo,
			int nSecondaryAudio, int nPGText, long lMediaTime, long lStartTime);

	public native int linkPlayItemInPlayList(int nPlayItem);

	public native int skipToMark(int nMark);

	public native void syncMediaTime(long lMediaTime);

	/** The media times the player is to report when playback reaches them. */
	public native void setMediaTimeNotification(long[] times);
}
