/*
 * Control that reports the playlist currently playing as a BDLocator.
 */
package org.bluray.media;

import javax.media.Control;

import org.bluray.net.BDLocator;

public interface PlayListChangeControl extends Control
{
	public BDLocator getCurrentPlayList();
}
