/*
 * Audio metadata control with nothing of its own beyond BDJControl's listener list and null
 * component.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;

import org.bluray.media.AudioMetadataControl;

public class BDJAudioMetadataControl extends BDJControl implements AudioMetadataControl
{
	public BDJAudioMetadataControl(BasicPlayer player)
	{
	}
}
