package org.dvb.net.rc;

import java.security.BasicPermission;
import java.security.Permission;

/**
 * Permission to dial: name "target:default" or "target:" + phone number; a number ending in '*'
 * covers every number it starts. A name without "target:" is taken as the number alone.
 */
public final class RCPermission extends BasicPermission
{
    public RCPermission(String name)
    {
        super(name);
    }

    public boolean implies(Permission p)
    {
        if (!(p instanceof RCPermission))
            return false;
        String mine = number(getName());
        String other = number(p.getName());
        if (mine.endsWith("*"))
            return other.startsWith(mine.substring(0, mine.length() - 1));
        return mine.equals(other);
    }

    private static String number(String name)
    {
        return name.startsWith("target:") ? name.substring(7) : name;
    }
}
