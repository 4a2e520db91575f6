/*
 * Tells which playlist is current by asking the player for its current locator on each call; it
 * keeps no listeners.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.PlayListPlayer;

import org.bluray.media.PlayListChangeControl;
import org.bluray.net.BDLocator;

public class BDJPlayListChangControl extends BDJControl implements PlayListChangeControl
{
	private final PlayListPlayer m_Player;

	public BDJPlayListChangControl(PlayListPlayer player)
	{
		m_Player = player;
	}

	public BDLocator getCurrentPlayList()
	{
		return m_Player.getCurrentLocator(false);
	}
}
