package javax.tv.media;

import java.security.BasicPermission;

/** Permission to select media of a locator; granted to every application. */
public final class MediaSelectPermission extends BasicPermission
{
    public MediaSelectPermission(String locator, String actions)
    {
        super(locator);
    }
}
