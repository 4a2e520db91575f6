/*
 * Control that registers and unregisters listeners for picture-in-picture status changes.
 */
package org.bluray.media;

import javax.media.Control;

public interface PiPControl extends Control
{
	public void addPiPStatusListener(PiPStatusListener l);

	public void removePiPStatusListener(PiPStatusListener l);
}
