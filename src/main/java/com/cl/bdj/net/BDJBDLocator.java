package com.cl.bdj.net;

import org.bluray.net.BDLocator;
import org.davic.net.InvalidLocatorException;

/**
 * The middleware's BD locator: the locators the player builds from native texts.
 */
public class BDJBDLocator extends BDLocator
{
    public BDJBDLocator(String url) throws InvalidLocatorException
    {
        super(url);
    }
}
