package com.cl.bdj.ui.helper;

import java.awt.Component;
import java.awt.Container;

/**
 * HComponentOrdering over a container's z-order: index 0 is the front, the last index the back.
 */
public class HComponentOrderingHelper
{
    private Container m_Container;

    public HComponentOrderingHelper(Container container)
    {
        m_Container = container;
    }

    private int indexOf(Component c)
    {
        return (null != c && c.getParent() == m_Container) ? m_Container.getComponentZOrder(c) : -1;
    }

    /** Puts c at final index 'to' (c may be new to the container). */
    private void place(Component c, int to)
    {
        if (indexOf(c) < 0)
            m_Container.add(c, to);
        else
            m_Container.setComponentZOrder(c, to);
        m_Container.repaint();
    }

    /** Moves or adds c directly in front of behind; false when behind is not a child. */
    private boolean inFrontOf(Component c, Component behind)
    {
        int b = indexOf(behind);
        if (b < 0)
            return false;
        if (c != behind)
        {
            int i = indexOf(c);
            place(c, (i >= 0 && i < b) ? b - 1 : b);
        }
        return true;
    }

    /** Moves or adds c directly behind front; false when front is not a child. */
    private boolean behind(Component c, Component front)
    {
        int f = indexOf(front);
        if (f < 0)
            return false;
        if (c != front)
        {
            int i = indexOf(c);
            place(c, (i >= 0 && i < f) ? f : f + 1);
        }
        return true;
    }

    public Component addBefore(Component component, Component behind)
    {
        return inFrontOf(component, behind) ? component : null;
    }

    public Component addAfter(Component component, Component front)
    {
        return behind(component, front) ? component : null;
    }

    public boolean popToFront(Component component)
    {
        if (indexOf(component) < 0)
            return false;
        place(component, 0);
        return true;
    }

    public boolean pushToBack(Component component)
    {
        if (indexOf(component) < 0)
            return false;
        place(component, m_Container.getComponentCount() - 1);
        return true;
    }

    public boolean pop(Component component)
    {
        int i = indexOf(component);
        if (i < 0)
            return false;
        if (i > 0)
            place(component, i - 1);
        return true;
    }

    public boolean push(Component component)
    {
        int i = indexOf(component);
        if (i < 0)
            return false;
        if (i < m_Container.getComponentCount() - 1)
            place(component, i + 1);
        return true;
    }

    public boolean popInFrontOf(Component move, Component behind)
    {
        return indexOf(move) >= 0 && inFrontOf(move, behind);
    }

    public boolean pushBehind(Component move, Component front)
    {
        return indexOf(move) >= 0 && behind(move, front);
    }
}
