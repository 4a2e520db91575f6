/*
 * Control that reports the current offset sequence id and registers listeners for its changes.
 */
package org.blurayx.s3d.media;

import javax.media.Control;

public interface GraphicsOffsetSequenceControl extends Control
{
	public int getSequenceId();

	public void addGraphicsOffsetSequenceListener(GraphicsOffsetSequenceListener l);

	public void removeGraphicsOffsetSequenceListener(GraphicsOffsetSequenceListener l);
}
