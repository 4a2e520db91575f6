/*
 * controllerUpdate drives the player as a chain of states. Each event prints its simple name and
 * the player's state, then triggers the next call.
 */
package testxlet.media;

import javax.media.ControllerClosedEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RealizeCompleteEvent;
import javax.media.StartEvent;
import javax.media.StopByRequestEvent;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/**
 * Creates a player for playlist 1, refuses a missing playlist and malformed locators, then plays
 * playlist 1: realize, prefetch, start; after EndOfMedia it starts again, stops and closes. Each step prints an "XLET" line.
 */
public class PlayerXlet implements Xlet, ControllerListener
{
    private Player m_Player;
    /**
     * Counts StartEvents; the second one stops the player.
     */
    private int m_Starts = 0;

    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        try
        {
            m_Player = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
            m_Player.addControllerListener(this);
        }
        catch (Exception e)
        {
            System.out.println("XLET failed " + e);
            return;
        }
        // Each check builds a separate player, leaving m_Player untouched.
        refuse("bd://PLAYLIST:00009");
        refuse("bd://PLAYLIST:0001");
        // realize only begins the chain; every later step happens in controllerUpdate.
        m_Player.realize();
    }

    private static void refuse(String locator)
    {
        try
        {
            Manager.createPlayer(new MediaLocator(locator));
            System.out.println("XLET created " + locator);
        }
        catch (Exception e)
        {
            System.out.println("XLET refused " + locator + " " + e);
        }
    }

    public void controllerUpdate(ControllerEvent e)
    {
        String name = e.getClass().getName();
        System.out.println("XLET event " + name.substring(name.lastIndexOf('.') + 1) + " state " + m_Player.getState());
        // Trace: RealizeComplete prefetches, PrefetchComplete starts (m_Starts 1), the end of
        // media starts again (m_Starts 2) and that stop call leads to StopByRequest, which closes,
        // and ControllerClosed prints. ++m_Starts runs only for a StartEvent because && skips it
        // otherwise, and the first StartEvent only prints.
        if (e instanceof RealizeCompleteEvent)
            m_Player.prefetch();
        else if ((e instanceof PrefetchCompleteEvent) || (e instanceof EndOfMediaEvent))
            m_Player.start();
        else if ((e instanceof StartEvent) && (2 == ++m_Starts))
            m_Player.stop();
        else if (e instanceof StopByRequestEvent)
            m_Player.close();
        else if (e instanceof ControllerClosedEvent)
            System.out.println("XLET closed");
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }
}
