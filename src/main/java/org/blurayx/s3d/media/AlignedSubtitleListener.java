/*
 * Callback that receives AlignedSubtitleChangeEvent objects from its control.
 */
package org.blurayx.s3d.media;

import java.util.EventListener;

public interface AlignedSubtitleListener extends EventListener
{
	public void alignedSubtitleChange(AlignedSubtitleChangeEvent e);
}
