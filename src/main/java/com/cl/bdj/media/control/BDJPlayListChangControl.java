package com.cl.bdj.media.control;

import com.cl.bdj.media.BasicPlayer;

import org.bluray.media.PlayListChangeControl;

public class BDJPlayListChangControl extends BDJControl implements PlayListChangeControl
{
	public BDJPlayListChangControl(BasicPlayer player)
	{
	}
}
