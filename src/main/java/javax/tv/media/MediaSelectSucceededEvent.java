/*
 * Concrete MediaSelectEvent that adds nothing and passes the source and selection through
 * unchanged.
 */
package javax.tv.media;

import javax.media.Controller;

import org.davic.net.Locator;

public class MediaSelectSucceededEvent extends MediaSelectEvent
{
	public MediaSelectSucceededEvent(Controller source, Locator[] selection)
	{
		super(source, selection);
	}
}
