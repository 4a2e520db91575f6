/*
 * Control that registers playback listeners and jumps to a mark or play item. Bad numbers may
 * raise IllegalArgumentException, and skipToPlayItem reports success.
 */
package org.bluray.media;

import javax.media.Control;

public interface PlaybackControl extends Control
{
	public void addPlaybackControlListener(PlaybackListener l);

	public void removePlaybackControlListener(PlaybackListener l);

	public void skipToMark(int mark) throws IllegalArgumentException;

	public boolean skipToPlayItem(int item) throws IllegalArgumentException;
}
