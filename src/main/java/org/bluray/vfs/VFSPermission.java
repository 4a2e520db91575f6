/*
 * Named BasicPermission for the virtual file system, using BasicPermission's name and wildcard
 * rules.
 */
package org.bluray.vfs;

import java.security.BasicPermission;

public final class VFSPermission extends BasicPermission
{
    public VFSPermission(String name)
    {
        super(name);
    }
}
