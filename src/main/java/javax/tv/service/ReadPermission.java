package javax.tv.service;

import java.security.BasicPermission;

/** Permission to read the service information of a locator; granted to every application. */
public final class ReadPermission extends BasicPermission
{
    public ReadPermission(String locator, String actions)
    {
        super(locator);
    }
}
