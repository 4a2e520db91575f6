/*
 * Callback through which listeners added to a ServiceContext receive its events, such as
 * PresentationChangedEvent.
 */
package javax.tv.service.selection;

import java.util.EventListener;

public interface ServiceContextListener extends EventListener
{
    public void receiveServiceContextEvent(ServiceContextEvent e);
}
