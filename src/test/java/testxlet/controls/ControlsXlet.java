/*
 * Creates a player for playlist 1, attaches listeners to its playback, angle and media time
 * controls, and prints each event as an XLET line. startXlet prefetches, sizes the video, then
 * starts the player, blocking on m_Lock each time until controllerUpdate has seen
 * PrefetchCompleteEvent and then StartEvent. On ResourceReturnedEvent a new thread prints the
 * current video size, tries skips in items 1 and 9, and sets the rate to 0 and back to 1.
 */
package testxlet.controls;

import com.cl.bdj.media.PlayListPlayer;

import java.awt.Rectangle;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.PrefetchCompleteEvent;
import javax.media.RateChangeEvent;
import javax.media.StartEvent;
import javax.tv.media.AWTVideoSize;
import javax.tv.media.AWTVideoSizeControl;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.davic.media.ResourceReturnedEvent;

/** Plays playlist 1 with listeners on its controls; after ResourceReturned it sizes, skips and freezes. */
public class ControlsXlet implements Xlet, ControllerListener, PlaybackListener, AngleChangeListener,
    MediaTimeEventListener
{
    /**
     * Created in startXlet, used by the worker thread, closed in destroyXlet.
     */
    private Player m_Player;

    private final Object m_Lock = new Object();

    /**
     * Set only to true, under m_Lock, by controllerUpdate, and awaited by startXlet.
     */
    private boolean m_Prefetched, m_Started;

    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        try
        {
            // If getControl returns null for one of the three controls, the call on it throws, and
            // the catch prints XLET failed.
            m_Player = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:00001"));
            m_Player.addControllerListener(this);
            ((PlaybackControl) m_Player.getControl("org.bluray.media.PlaybackControl")).addPlaybackControlListener(this);
            ((AngleControl) m_Player.getControl("org.bluray.media.AngleControl")).addAngleChangeListener(this);
            ((MediaTimeEventControl) m_Player.getControl("org.davic.media.MediaTimeEventControl")).notifyWhen(this, 5000000000L, 7);
            // The listeners, including the media time event at 5000000000 ns (5 s) with id 7, are
            // attached before prefetch, so events from prefetch onward reach them.
            m_Player.prefetch();
            synchronized (m_Lock)
            {
                // The while loop rechecks the flag, since notifyAll fires on every event and
                // wake-ups can be spurious.
                while (!m_Prefetched)
                    m_Lock.wait();
            }
            // Sets the size while prefetched and before start: the full 1920x1080 source goes to a
            // 960x540 box at 100,50, half size. setSize's boolean result is printed.
            System.out.println("XLET size while prefetched " + sizeControl().setSize(new AWTVideoSize(
                new Rectangle(0, 0, 1920, 1080), new Rectangle(100, 50, 960, 540))));
            m_Player.start();
            synchronized (m_Lock)
            {
                while (!m_Started)
                    m_Lock.wait();
            }
            System.out.println("XLET started player");
        }
        catch (Exception e)
        {
            System.out.println("XLET failed " + e);
        }
    }

    private AWTVideoSizeControl sizeControl()
    {
        return (AWTVideoSizeControl) m_Player.getControl("javax.tv.media.AWTVideoSizeControl");
    }

    public void controllerUpdate(ControllerEvent e)
    {
        String name = e.getClass().getName();
        // Prints the simple class name (javax.media.StartEvent gives StartEvent), plus the new
        // rate for RateChangeEvent.
        System.out.println("XLET event " + name.substring(name.lastIndexOf('.') + 1)
            + (e instanceof RateChangeEvent ? " " + ((RateChangeEvent) e).getRate() : ""));
        synchronized (m_Lock)
        {
            // |= keeps a flag true once set, whatever later events arrive.
            m_Prefetched |= e instanceof PrefetchCompleteEvent;
            m_Started |= e instanceof StartEvent;
            m_Lock.notifyAll();
        }
        if (e instanceof ResourceReturnedEvent)
        {
            // The player calls run on their own thread, so controllerUpdate returns first, even
            // though setRate will deliver further events to it.
            new Thread()
            {
                public void run()
                {
                    Rectangle d = sizeControl().getSize().getDestination();
                    System.out.println("XLET size now " + d.x + "," + d.y + "," + d.width + "," + d.height);
                    PlayListPlayer p = (PlayListPlayer) m_Player;
                    // skipToTime is reached by casting to PlayListPlayer, and its results for item
                    // 1 and item 9 print on one line.
                    System.out.println("XLET skip item 1 " + p.skipToTime(1, 65535) + ", item 9 " + p.skipToTime(9, 65535));
                    System.out.println("XLET freezing");
                    // Rate 0 freezes playback and 1 resumes it. setRate returns the rate actually
                    // set, which is what gets printed.
                    System.out.println("XLET rate set " + m_Player.setRate(0.0F));
                    System.out.println("XLET rate set " + m_Player.setRate(1.0F));
                }
            }.start();
        }
    }

    public void markReached(PlaybackMarkEvent e)
    {
        System.out.println("XLET mark " + e.getMark());
    }

    public void playItemReached(PlaybackPlayItemEvent e)
    {
        System.out.println("XLET item " + e.getPlayItem());
    }

    public void angleChange(AngleChangeEvent e)
    {
        System.out.println("XLET angle " + e.getAngle());
    }

    public void receiveMediaTimeEvent(MediaTimeEvent e)
    {
        System.out.println("XLET media time " + e.getEventTime() + " id " + e.getEventId());
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
        // Closes the player on every destroy, whether conditional or not.
        m_Player.close();
    }
}
