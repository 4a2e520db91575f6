/*
 * Control that reads and sets the aligned subtitle value and registers listeners for its changes.
 */
package org.blurayx.s3d.media;

import javax.media.Control;

public interface AlignedSubtitleControl extends Control
{
	public int getAlignedSubtitle();

	public void setAlignedSubtitle(int value);

	public void addAlignedSubtitleListener(AlignedSubtitleListener l);

	public void removeAlignedSubtitleListener(AlignedSubtitleListener l);
}
