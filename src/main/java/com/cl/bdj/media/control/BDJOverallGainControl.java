/*
 * Overall gain control: all mute, level, dB and listener behaviour comes from BDJGainControl,
 * bound to the given player.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.OverallGainControl;

public class BDJOverallGainControl extends BDJGainControl implements OverallGainControl
{
	public BDJOverallGainControl(BasicPlayer player, PlayerEventManager manager)
	{
		super(player);
	}
}
