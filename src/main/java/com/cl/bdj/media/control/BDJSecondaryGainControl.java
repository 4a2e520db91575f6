/*
 * Secondary gain control: mute, level, dB and listeners all come from BDJGainControl, bound to the
 * player.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.SecondaryGainControl;

public class BDJSecondaryGainControl extends BDJGainControl implements SecondaryGainControl
{
	public BDJSecondaryGainControl(BasicPlayer player, PlayerEventManager manager)
	{
		super(player);
	}
}
