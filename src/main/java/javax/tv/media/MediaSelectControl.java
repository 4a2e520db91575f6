/*
 * Control that only adds and removes MediaSelectListener instances; it declares nothing else.
 */
package javax.tv.media;

import javax.media.Control;

public interface MediaSelectControl extends Control
{
	public void addMediaSelectListener(MediaSelectListener l);

	public void removeMediaSelectListener(MediaSelectListener l);
}
