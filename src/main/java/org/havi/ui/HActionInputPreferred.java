/*
 * A component that names its action command and processes HActionEvents.
 */
package org.havi.ui;

import org.havi.ui.event.HActionEvent;

public interface HActionInputPreferred
{
    public String getActionCommand();

    public void processHActionEvent(HActionEvent evt);
}
