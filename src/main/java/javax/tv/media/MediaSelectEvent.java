/*
 * Abstract event carrying a Controller source and a Locator array; getSelection returns the very
 * array passed in, not a copy.
 */
package javax.tv.media;

import java.util.EventObject;

import javax.media.Controller;

import org.davic.net.Locator;

public abstract class MediaSelectEvent extends EventObject
{
	private final Locator[] m_Selection;

	public MediaSelectEvent(Controller source, Locator[] selection)
	{
		super(source);
		m_Selection = selection;
	}

	public Locator[] getSelection()
	{
		return m_Selection;
	}
}
