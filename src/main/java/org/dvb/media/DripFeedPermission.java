package org.dvb.media;

import java.security.BasicPermission;

public final class DripFeedPermission extends BasicPermission
{
    public DripFeedPermission(String name)
    {
        super(name);
    }

    public DripFeedPermission(String name, String actions)
    {
        super(name);
    }
}
