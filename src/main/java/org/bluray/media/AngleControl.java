/*
 * Media control that lets listeners subscribe to and unsubscribe from angle changes.
 */
package org.bluray.media;

import javax.media.Control;

public interface AngleControl extends Control
{
	public void addAngleChangeListener(AngleChangeListener l);

	public void removeAngleChangeListener(AngleChangeListener l);
}
