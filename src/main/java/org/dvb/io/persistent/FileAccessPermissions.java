/*
 * Holds six booleans fixed at construction and returns each through its own getter. The array
 * order is read and write for world, then organisation, then application.
 */
package org.dvb.io.persistent;

/** Read and write rights of a persistent file for the world, the organisation and the owning application. */
public class FileAccessPermissions
{
    /**
     * Indexes 0 to 5 follow the constructor's parameters, and FileAttributes writes the rights as
     * digits in that same order.
     */
    private boolean[] m_Rights;

    public FileAccessPermissions(boolean readWorld, boolean writeWorld, boolean readOrganisation, boolean writeOrganisation,
            boolean readApplication, boolean writeApplication)
    {
        m_Rights = new boolean[] { readWorld, writeWorld, readOrganisation, writeOrganisation, readApplication, writeApplication };
    }

    public boolean hasReadWorldAccessRight()
    {
        return m_Rights[0];
    }

    public boolean hasWriteWorldAccessRight()
    {
        return m_Rights[1];
    }

    public boolean hasReadOrganisationAccessRight()
    {
        return m_Rights[2];
    }

    public boolean hasWriteOrganisationAccessRight()
    {
        return m_Rights[3];
    }

    public boolean hasReadApplicationAccessRight()
    {
        return m_Rights[4];
    }

    public boolean hasWriteApplicationAccessRight()
    {
        return m_Rights[5];
    }
}
