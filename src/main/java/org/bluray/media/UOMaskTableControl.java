/*
 * Control that exposes the masked-operation table as a boolean array and registers listeners for
 * changes to it.
 */
package org.bluray.media;

import javax.media.Control;

public interface UOMaskTableControl extends Control
{
	public void addUOMaskTableEventListener(UOMaskTableListener l);

	public void removeUOMaskTableEventListener(UOMaskTableListener l);

	public boolean[] getMaskedUOTable();
}
