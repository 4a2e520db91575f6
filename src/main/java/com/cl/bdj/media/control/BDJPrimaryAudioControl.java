/*
 * Primary audio control, offered as both PrimaryAudioControl and AudioControl, with nothing beyond
 * BDJControl's listener list.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.AudioControl;
import org.bluray.media.PrimaryAudioControl;

public class BDJPrimaryAudioControl extends BDJControl implements PrimaryAudioControl, AudioControl
{
	public BDJPrimaryAudioControl(BasicPlayer player, PlayerEventManager manager)
	{
	}
}
