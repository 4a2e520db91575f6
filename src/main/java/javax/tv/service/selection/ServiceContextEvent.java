/*
 * Event whose source is a service context; getServiceContext casts that source back to
 * ServiceContext.
 */
package javax.tv.service.selection;

import java.util.EventObject;

public class ServiceContextEvent extends EventObject
{
    public ServiceContextEvent(ServiceContext source)
    {
        super(source);
    }

    public ServiceContext getServiceContext()
    {
        return (ServiceContext) getSource();
    }
}
