package org.havi.ui;

/** A component with an action, which a scene's shortcut key fires. */
public interface HActionable extends HActionInputPreferred
{
}
