/*
 * Control that registers and unregisters listeners for subtitle status events.
 */
package org.dvb.media;

import javax.media.Control;

public interface SubtitlingEventControl extends Control
{
	public void addSubtitleListener(SubtitleListener l);

	public void removeSubtitleListener(SubtitleListener l);
}
