/*
 * Permission that matches on both its name and its action string. A "*" on this side matches
 * anything on that side; otherwise the strings must be exactly equal.
 */
package javax.tv.service.selection;

import java.security.Permission;

/** Permission to use service contexts; name "access", "create", "destroy", "getServiceContentHandlers", "stop" or "*", actions "own" or "*". */
public final class ServiceContextPermission extends Permission
{
    private String m_Actions;

    public ServiceContextPermission(String name, String actions)
    {
        super(name);
        // Actions must not be null, since implies, equals and hashCode all call methods on it.
        m_Actions = actions;
    }

    public boolean implies(Permission p)
    {
        if (!(p instanceof ServiceContextPermission))
            return false;
        // Example: ("*", "own") implies ("stop", "own") but not ("stop", "*"), because only this
        // side's actions may be the wildcard.
        boolean actions = m_Actions.equals("*") || m_Actions.equals(p.getActions());
        return actions && (getName().equals("*") || getName().equals(p.getName()));
    }

    public boolean equals(Object o)
    {
        return o instanceof ServiceContextPermission && getName().equals(((Permission) o).getName()) && m_Actions.equals(((Permission) o).getActions());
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
