package org.bluray.ti;

import java.util.EventObject;

/**
 * Tells a DiscStatusListener of a disc change; the event type is the player's message.
 */
public class DiscStatusEvent extends EventObject
{
    private final int m_Type;

    public DiscStatusEvent(Object source, int type)
    {
        super(source);
        m_Type = type;
    }

    public int getEventType()
    {
        return m_Type;
    }
}
