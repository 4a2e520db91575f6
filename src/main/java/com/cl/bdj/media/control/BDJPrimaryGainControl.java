/*
 * Primary gain control: mute, level, dB and listeners all come from BDJGainControl, bound to the
 * player.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.PrimaryGainControl;

public class BDJPrimaryGainControl extends BDJGainControl implements PrimaryGainControl
{
	public BDJPrimaryGainControl(BasicPlayer player, PlayerEventManager manager)
	{
		super(player);
	}
}
