/*
 * An ActionEvent whose source must be an HActionInputPreferred; id and command pass straight
 * through to ActionEvent.
 */
package org.havi.ui.event;

import java.awt.event.ActionEvent;

import org.havi.ui.HActionInputPreferred;

public class HActionEvent extends ActionEvent
{
    public HActionEvent(HActionInputPreferred source, int id, String command)
    {
        super(source, id, command);
    }
}
