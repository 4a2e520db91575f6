/*
 * Permission whose implies compares exact name and action strings, where "*" acts as a wildcard
 * only on the implying side; equals and hashCode use the same two strings.
 */
package javax.tv.service.selection;

import java.security.Permission;

/** Permission to select a service; name is a locator or "*", actions "own" or "*". */
public final class SelectPermission extends Permission
{
    private String m_Actions;

    public SelectPermission(String locator, String actions)
    {
        super(locator);
        m_Actions = actions;
    }

    public boolean implies(Permission p)
    {
        if (!(p instanceof SelectPermission))
            return false;
        // Example: ("*", "own") implies ("loc", "own"), but ("loc", "own") does not imply ("loc",
        // "*").
        boolean actions = m_Actions.equals("*") || m_Actions.equals(p.getActions());
        return actions && (getName().equals("*") || getName().equals(p.getName()));
    }

    public boolean equals(Object o)
    {
        return o instanceof SelectPermission && getName().equals(((Permission) o).getName()) && m_Actions.equals(((Permission) o).getActions());
    }

    public int hashCode()
    {
        return getName().hashCode() ^ m_Actions.hashCode();
    }

    public String getActions()
    {
        return m_Actions;
    }
}
