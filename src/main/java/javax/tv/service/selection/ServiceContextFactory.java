/*
 * Hands an application a ServiceContext whose add and remove calls go straight to the listener
 * list on that application's own context object. Each call builds a new anonymous wrapper, but
 * every wrapper made for the same context shares one list.
 */
package javax.tv.service.selection;

import com.cl.bdj.appmanager.MainXletContext;

import java.util.ArrayList;

import javax.tv.xlet.XletContext;

/** Gives an application the service context it runs in: the listeners it adds stay with its context. */
public class ServiceContextFactory
{
    private static final ServiceContextFactory s_Instance = new ServiceContextFactory();

    protected ServiceContextFactory()
    {
    }

    public static ServiceContextFactory getInstance()
    {
        return s_Instance;
    }

    public ServiceContext getServiceContext(XletContext context)
    {
        // The context must be a MainXletContext, or this cast throws ClassCastException before any
        // wrapper exists.
        final ArrayList list = ((MainXletContext) context).m_ServiceContextListener;
        return new ServiceContext()
        {
            public void addListener(ServiceContextListener listener)
            {
                // Locking the list itself orders these changes against any other code that locks
                // the same list. Null and duplicate listeners are ignored.
                synchronized (list)
                {
                    if (null != listener && !list.contains(listener))
                        list.add(listener);
                }
            }

            public void removeListener(ServiceContextListener listener)
            {
                synchronized (list)
                {
                    list.remove(listener);
                }
            }
        };
    }
}
