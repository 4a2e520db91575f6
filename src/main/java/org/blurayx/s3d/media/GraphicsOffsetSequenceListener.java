/*
 * Callback that receives GraphicsOffsetSequenceChangeEvent objects from its control.
 */
package org.blurayx.s3d.media;

import java.util.EventListener;

public interface GraphicsOffsetSequenceListener extends EventListener
{
	public void offsetSequenceChange(GraphicsOffsetSequenceChangeEvent e);
}
