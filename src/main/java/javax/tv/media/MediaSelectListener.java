/*
 * Listener with one callback, selectionComplete, which receives a MediaSelectEvent.
 */
package javax.tv.media;

import java.util.EventListener;

public interface MediaSelectListener extends EventListener
{
	public void selectionComplete(MediaSelectEvent e);
}
