/*
 * Presentation control that sets and reads a VideoTransformation; setting it reports success.
 */
package org.dvb.media;

public interface BackgroundVideoPresentationControl extends VideoPresentationControl
{
	public boolean setVideoTransformation(VideoTransformation t);

	public VideoTransformation getVideoTransformation();
}
