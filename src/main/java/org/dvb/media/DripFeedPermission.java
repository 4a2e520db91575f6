/*
 * Named BasicPermission for drip-feed media, matched by BasicPermission's name rules.
 */
package org.dvb.media;

import java.security.BasicPermission;

public final class DripFeedPermission extends BasicPermission
{
    public DripFeedPermission(String name)
    {
        super(name);
    }
}
