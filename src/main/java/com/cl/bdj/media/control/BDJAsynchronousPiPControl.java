/*
 * Asynchronous picture-in-picture control that takes all its PiP status listener handling from
 * BDJPiPControl, passing both arguments on.
 */
package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;
import com.cl.bdj.media.PlayerEventManager;

import org.bluray.media.AsynchronousPiPControl;

public class BDJAsynchronousPiPControl extends BDJPiPControl implements AsynchronousPiPControl
{
	public BDJAsynchronousPiPControl(BasicPlayer player, PlayerEventManager manager)
	{
		super(player, manager);
	}
}
