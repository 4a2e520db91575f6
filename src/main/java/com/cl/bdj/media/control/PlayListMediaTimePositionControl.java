/*
 * Media time position control, with nothing of its own beyond BDJControl's listener list and null
 * component.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.davic.media.MediaTimePositionControl;

public class PlayListMediaTimePositionControl extends BDJControl implements MediaTimePositionControl
{
	public PlayListMediaTimePositionControl(BasicPlayer player, PlayerEventManager manager)
	{
	}
}
