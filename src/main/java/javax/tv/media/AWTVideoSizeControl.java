/*
 * Control giving current and default AWTVideoSize values; setSize returns a boolean.
 */
package javax.tv.media;

import javax.media.Control;

public interface AWTVideoSizeControl extends Control
{
	public AWTVideoSize getSize();

	public AWTVideoSize getDefaultSize();

	public boolean setSize(AWTVideoSize sz);
}
