/*
 * Pairs a source and a destination rectangle; both are copied when stored and when returned, so no
 * caller shares the stored rectangles.
 */
package javax.tv.media;

import java.awt.Rectangle;

public class AWTVideoSize
{
	private Rectangle m_Source;

	private Rectangle m_Destination;

	public AWTVideoSize(Rectangle source, Rectangle dest)
	{
		m_Source = new Rectangle(source);
		m_Destination = new Rectangle(dest);
	}

	public Rectangle getSource()
	{
		return new Rectangle(m_Source);
	}

	public Rectangle getDestination()
	{
		return new Rectangle(m_Destination);
	}

	public String toString()
	{
		return "AWTVideoSize[source=" + m_Source + ", destination=" + m_Destination + "]";
	}
}
