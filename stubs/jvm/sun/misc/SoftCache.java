// Stand-in for sun.misc.SoftCache of the player's PBP/CDC JVM (JDK 17 lacks it): a cache whose values
// are held through soft references.
package sun.misc;

import java.lang.ref.SoftReference;
import java.util.HashMap;

public class SoftCache
{
    private final HashMap m_Map = new HashMap();

    public synchronized Object get(Object key)
    {
        SoftReference r = (SoftReference) m_Map.get(key);
        return null == r ? null : r.get();
    }

    public synchronized Object put(Object key, Object value)
    {
        SoftReference r = (SoftReference) m_Map.put(key, new SoftReference(value));
        return null == r ? null : r.get();
    }

    public synchronized void clear()
    {
        m_Map.clear();
    }
}
