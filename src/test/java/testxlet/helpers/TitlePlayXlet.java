/*
 * Checks which playlists an xlet may play under its title. The player for playlist 2 is created
 * only to learn whether creation succeeds. Playlist 1 is then played from mark 1 while this xlet
 * listens for events.
 */
package testxlet.helpers;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.StartEvent;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/** Asks for a playlist its title does not list, then plays its own from mark 1 and prints the media time. */
public class TitlePlayXlet implements Xlet, ControllerListener
{
    private Player m_Player;

    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        try
        {
            // The player is discarded; only whether creation succeeds or throws matters.
            Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00002"));
            System.out.println("XLET created 2");
        }
        catch (Exception e)
        {
            System.out.println("XLET refused 2");
        }
        try
        {
            m_Player = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001.MARK:1"));
            m_Player.addControllerListener(this);
            m_Player.start();
        }
        catch (Exception e)
        {
            System.out.println("XLET failed " + e);
        }
    }

    public void controllerUpdate(ControllerEvent e)
    {
        // Only StartEvent prints. m_Player is assigned before the listener is added, so it is set
        // by the time events arrive, and the time is in nanoseconds.
        if (e instanceof StartEvent)
            System.out.println("XLET time " + m_Player.getMediaNanoseconds() + " end");
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }
}
