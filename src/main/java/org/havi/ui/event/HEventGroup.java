/*
 * Keeps the key codes with no duplicates in a Vector, boxed as Integer so that contains matches
 * them by value.
 */
package org.havi.ui.event;

import java.util.Vector;

/** The key codes a scene wants. */
public class HEventGroup
{
    private Vector m_Keys = new Vector();

    public void addKey(int keycode)
    {
        Integer key = new Integer(keycode);
        if (!m_Keys.contains(key))
            m_Keys.addElement(key);
    }

    public boolean containsKey(int keycode)
    {
        return m_Keys.contains(new Integer(keycode));
    }
}
