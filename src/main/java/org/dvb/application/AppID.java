/*
 * Immutable value pairing two ints, OID and AID; equals needs both to match, and the hash code and
 * string form combine the two.
 */
package org.dvb.application;

public class AppID
{
    private final int m_OID;
    private final int m_AID;

    public AppID(int oid, int aid)
    {
        m_OID = oid;
        m_AID = aid;
    }

    public int getOID()
    {
        return m_OID;
    }

    public int getAID()
    {
        return m_AID;
    }

    public boolean equals(Object o)
    {
        return (o instanceof AppID) && ((AppID) o).m_OID == m_OID && ((AppID) o).m_AID == m_AID;
    }

    public int hashCode()
    {
        // Example: OID 1 and AID 2 hash to 0x10002. An AID below 65536 only changes the low 16
        // bits.
        return (m_OID << 16) ^ m_AID;
    }

    public String toString()
    {
        // Hex digits without padding, so OID 0x1a and AID 0x4001 give "1a.4001".
        return Integer.toHexString(m_OID) + "." + Integer.toHexString(m_AID);
    }
}
