/*
 * Panning control, with nothing of its own beyond BDJControl's listener list and null component.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.PanningControl;

public class BDJSecondaryPanningControl extends BDJControl implements PanningControl
{
	public BDJSecondaryPanningControl(BasicPlayer player, PlayerEventManager manager)
	{
	}
}
