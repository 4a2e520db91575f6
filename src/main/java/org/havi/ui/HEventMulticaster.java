/*
 * Subclasses AWTEventMulticaster so listeners chain in pairs; the protected constructor only links
 * a and b.
 */
package org.havi.ui;

import java.awt.AWTEventMulticaster;
import java.util.EventListener;

/**
 * Chains listeners; add/remove(WindowListener, WindowListener) are AWTEventMulticaster's.
 */
public class HEventMulticaster extends AWTEventMulticaster
{
    protected HEventMulticaster(EventListener a, EventListener b)
    {
        super(a, b);
    }
}
