/*
 * Video format control, with nothing of its own beyond BDJControl's listener list and null
 * component.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.dvb.media.VideoFormatControl;

public class BDJVideoFormatControl extends BDJControl implements VideoFormatControl
{
	public BDJVideoFormatControl(BasicPlayer player, PlayerEventManager manager)
	{
	}
}
