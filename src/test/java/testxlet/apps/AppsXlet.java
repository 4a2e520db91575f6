/*
 * Prints a line beginning XLET, tagged with its dvb.app.id, for each life cycle call, each BD+
 * status and each service context event. During initXlet it also reports whether the security
 * manager grants it NetPermission specifyStreamHandler. It then tries to load one class in
 * java.lang and one in org.bluray through its own loader, printing either success or the class of
 * what was thrown.
 */
package testxlet.apps;

import java.net.NetPermission;

import javax.tv.service.selection.ServiceContextEvent;
import javax.tv.service.selection.ServiceContextFactory;
import javax.tv.service.selection.ServiceContextListener;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.bdplus.Status;
import org.bluray.bdplus.StatusListener;

/** Test xlet of the app manager: reports each life cycle call, BD+ status, presentation changes and what it may do. */
public class AppsXlet implements Xlet, StatusListener
{
    private String m_Id;

    public void initXlet(XletContext ctx)
    {
        // Read first because every printed line and the listener below use it.
        m_Id = (String) ctx.getXletProperty("dvb.app.id");
        System.out.println("XLET init " + m_Id);
        Status.addListener(this);
        ServiceContextFactory.getInstance().getServiceContext(ctx).addListener(new ServiceContextListener()
        {
            public void receiveServiceContextEvent(ServiceContextEvent e)
            {
                System.out.println("XLET presentation " + m_Id + " " + e.getClass().getName());
            }
        });
        // Stays true unless checkPermission throws SecurityException.
        String signed = "true";
        try
        {
            // granted to signed applications only
            System.getSecurityManager().checkPermission(new NetPermission("specifyStreamHandler"));
        } catch (SecurityException e)
        {
            signed = "false";
        }
        System.out.println("XLET signed " + m_Id + " " + signed);
        String[] names = { "java.lang.Evil", "org.bluray.Evil" };
        for (int i = 0; i < names.length; i++)
        {
            try
            {
                // false loads the class without running its static initialisers. Catching
                // Throwable reports errors as well as exceptions.
                Class.forName(names[i], false, getClass().getClassLoader());
                System.out.println("XLET loaded " + names[i]);
            } catch (Throwable t)
            {
                System.out.println("XLET refused " + names[i] + " " + t.getClass().getName());
            }
        }
    }

    public void startXlet()
    {
        System.out.println("XLET start " + m_Id);
    }

    public void pauseXlet()
    {
        System.out.println("XLET pause " + m_Id);
    }

    public void destroyXlet(boolean unconditional)
    {
        System.out.println("XLET destroy " + m_Id);
    }

    /**
     * Called by Status with each status value after the addListener in initXlet.
     */
    public void receive(int status)
    {
        System.out.println("XLET status " + m_Id + " " + status);
    }
}
