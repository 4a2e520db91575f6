/*
 * A final named permission whose name checks all come from BasicPermission.
 */
package org.dvb.user;

import java.security.BasicPermission;

public final class UserPreferencePermission extends BasicPermission
{
    public UserPreferencePermission(String name)
    {
        super(name);
    }
}
