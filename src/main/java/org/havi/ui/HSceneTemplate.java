/*
 * Records scene preferences keyed by preference id in two separate tables, one for objects and one
 * for priorities. After setPreference an id always has a priority, but it has an object only if a
 * non-null one was given. Clearing the object therefore leaves the priority in place.
 */
package org.havi.ui;

import java.util.Hashtable;

public class HSceneTemplate
{
    public static final int REQUIRED = 1;
    public static final int PREFERRED = 2;
    public static final int UNNECESSARY = 3;

    /**
     * GRAPHICS_CONFIGURATION is 0 and the others are distinct powers of two; here they serve only
     * as table keys.
     */
    public static final int GRAPHICS_CONFIGURATION = 0;
    public static final int SCENE_PIXEL_DIMENSION = 1;
    public static final int SCENE_PIXEL_LOCATION = 2;
    public static final int SCENE_SCREEN_DIMENSION = 4;
    public static final int SCENE_SCREEN_LOCATION = 8;

    private Hashtable m_Objects = new Hashtable();
    private Hashtable m_Priorities = new Hashtable();

    public void setPreference(int preference, Object object, int priority)
    {
        Integer key = new Integer(preference);
        if (null == object)
            m_Objects.remove(key);
        else
            m_Objects.put(key, object);
        m_Priorities.put(key, new Integer(priority));
    }

    public Object getPreferenceObject(int preference)
    {
        return m_Objects.get(new Integer(preference));
    }

    public int getPreferencePriority(int preference)
    {
        Integer p = (Integer) m_Priorities.get(new Integer(preference));
        // An id that was never set reads as UNNECESSARY.
        return (null == p) ? UNNECESSARY : p.intValue();
    }
}
