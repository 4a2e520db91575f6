/*
 * Secondary audio control, with nothing of its own beyond BDJControl's listener list and null
 * component.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.SecondaryAudioControl;

public class BDJSecondaryAudioControl extends BDJControl implements SecondaryAudioControl
{
	public BDJSecondaryAudioControl(BasicPlayer player, PlayerEventManager manager)
	{
	}
}
