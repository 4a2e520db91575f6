/*
 * Callback that receives AngleChangeEvent objects from the control it registered with.
 */
package org.bluray.media;

import java.util.EventListener;

public interface AngleChangeListener extends EventListener
{
	public void angleChange(AngleChangeEvent e);
}
