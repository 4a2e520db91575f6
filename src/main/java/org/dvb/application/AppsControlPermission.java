package org.dvb.application;

import java.security.BasicPermission;

/** Control of other applications' life cycle; granted through the permission request file. */
public final class AppsControlPermission extends BasicPermission
{
    public AppsControlPermission()
    {
        super("*");
    }

    public AppsControlPermission(String name, String actions)
    {
        super("*");
    }
}
