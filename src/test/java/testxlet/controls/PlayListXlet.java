/*
 * Drives Blu-ray playlist players through numbered steps, printing each result on standard output.
 * The fields m_P2 and m_P3 carry state between steps: step 1 creates both, steps 2 to 4 use them,
 * so the steps must arrive in order. player builds each player and hooks one Listener to its
 * controller and four of its controls; await starts or prefetches a player and polls until it
 * reaches the wanted state. Any exception in a step ends that step with an "XLET failed" line.
 */
package testxlet.controls;

import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.bdplus.Status;
import org.bluray.bdplus.StatusListener;
import org.bluray.media.AngleChangeEvent;
import org.bluray.media.AngleChangeListener;
import org.bluray.media.AngleControl;
import org.bluray.media.PlayListChangeControl;
import org.bluray.media.PlaybackControl;
import org.bluray.media.PlaybackListener;
import org.bluray.media.PlaybackMarkEvent;
import org.bluray.media.PlaybackPlayItemEvent;
import org.bluray.media.UOMaskTableControl;
import org.blurayx.s3d.media.AlignedSubtitleChangeEvent;
import org.blurayx.s3d.media.AlignedSubtitleControl;
import org.blurayx.s3d.media.AlignedSubtitleListener;
import org.blurayx.s3d.media.GraphicsOffsetSequenceChangeEvent;
import org.blurayx.s3d.media.GraphicsOffsetSequenceControl;
import org.blurayx.s3d.media.GraphicsOffsetSequenceListener;
import org.davic.media.MediaTimeEvent;
import org.davic.media.MediaTimeEventControl;
import org.davic.media.MediaTimeEventListener;
import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.havi.ui.HGraphicsDevice;
import org.havi.ui.HScreen;

/**
 * Runs a step for each BD+ status value (command 8): 1 starts P2 on playlist 2 with two listeners
 * at 1.5 s and prefetches P3 on playlist 3; 2 calls P2's controls; 3 starts P3 and skips to its
 * marks; 4 plays playlist 5, then playlist 6 while holding the graphics device. Prints "XLET" lines.
 */
public class PlayListXlet implements Xlet, StatusListener
{
    /**
     * Null until step 1 runs, so an earlier step 2, 3 or 4 throws a NullPointerException, which
     * receive prints as a failure.
     */
    private Player m_P2, m_P3;

    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        Status.addListener(this);
        System.out.println("XLET playlists ready");
    }

    /**
     * Steps other than 1 to 4 do nothing. All branches share one catch, so the first failing call
     * skips the rest of its step.
     */
    public void receive(int step)
    {
        try
        {
            if (1 == step)
            {
                m_P2 = player(2);
                // The cast assumes the control exists; a null result would throw a
                // NullPointerException on the next line.
                MediaTimeEventControl times = (MediaTimeEventControl) m_P2.getControl("org.davic.media.MediaTimeEventControl");
                // Two extra Listener objects, labelled P2 like the player's own, ask for event ids
                // 11 and 12 at 1,500,000,000 ns of media time; each prints "XLET P2 time id" with
                // its id.
                times.notifyWhen(new Listener("P2"), 1500000000L, 11);
                times.notifyWhen(new Listener("P2"), 1500000000L, 12);
                // P2 must reach Started before P3 is created, and P3 is only prefetched, so P2 is
                // the one playing when step 2 arrives.
                await(m_P2, 600);
                m_P3 = player(3);
                await(m_P3, 500);
            }
            else if (2 == step)
            {
                // The skip result is followed by whole seconds, which seconds truncates.
                System.out.println("XLET P2 skip item 1 " + playback(m_P2).skipToPlayItem(1) + " at " + seconds(m_P2));
                // Three entries are read, so a table shorter than three throws
                // ArrayIndexOutOfBoundsException and the step ends as a failure.
                boolean[] uo = ((UOMaskTableControl) m_P2.getControl("org.bluray.media.UOMaskTableControl")).getMaskedUOTable();
                System.out.println("XLET P2 uo " + uo.length + " " + uo[0] + " " + uo[1] + " " + uo[2]);
                System.out.println("XLET P2 playlist " + ((PlayListChangeControl) m_P2.getControl(
                    "org.bluray.media.PlayListChangeControl")).getCurrentPlayList());
            }
            else if (3 == step)
            {
                m_P2.stop();
                // P3 was prefetched in step 1, so here await only has to start it.
                await(m_P3, 600);
                playback(m_P3).skipToMark(1);
                System.out.println("XLET P3 skip mark 1 at " + seconds(m_P3));
                // The inner catch turns the expected refusal of mark 9 into its own line instead
                // of the outer "XLET failed".
                try
                {
                    playback(m_P3).skipToMark(9);
                }
                catch (IllegalArgumentException e)
                {
                    System.out.println("XLET P3 skip mark 9 IllegalArgumentException at " + seconds(m_P3));
                }
            }
            else if (4 == step)
            {
                m_P3.stop();
                Player p5 = player(5);
                await(p5, 600);
                // Two samples 300 ms apart; true only if the media time advanced while p5 played.
                long t = p5.getMediaNanoseconds();
                Thread.sleep(300);
                System.out.println("XLET P5 time grows " + (p5.getMediaNanoseconds() > t));
                p5.stop();
                HGraphicsDevice graphics = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice();
                // requestRelease always answers false, so the device stays with this xlet while p6
                // is started under the reservation.
                graphics.reserveDevice(new ResourceClient()
                {
                    public boolean requestRelease(ResourceProxy proxy, Object data)
                    {
                        return false;
                    }

                    public void release(ResourceProxy proxy)
                    {
                    }

                    public void notifyRelease(ResourceProxy proxy)
                    {
                    }
                });
                Player p6 = player(6);
                p6.start();
                Thread.sleep(1000);
                System.out.println("XLET P6 state " + p6.getState());
                // Released only after the state line; an exception earlier in the step skips this
                // release.
                graphics.releaseDevice();
            }
        }
        catch (Exception e)
        {
            System.out.println("XLET failed " + e);
        }
    }

    /** A player of the playlist whose listeners print "XLET P<playlist> ...". */
    private static Player player(int playlist) throws Exception
    {
        Player p = Manager.createPlayer(new MediaLocator("bd://PLAYLIST:0000" + playlist));
        // One Listener serves the controller and all four controls, so every event of this player
        // prints with the same label.
        Listener l = new Listener("P" + playlist);
        p.addControllerListener(l);
        playback(p).addPlaybackControlListener(l);
        ((AngleControl) p.getControl("org.bluray.media.AngleControl")).addAngleChangeListener(l);
        ((AlignedSubtitleControl) p.getControl("org.blurayx.s3d.media.AlignedSubtitleControl")).addAlignedSubtitleListener(l);
        ((GraphicsOffsetSequenceControl) p.getControl("org.blurayx.s3d.media.GraphicsOffsetSequenceControl"))
            .addGraphicsOffsetSequenceListener(l);
        return p;
    }

    private static PlaybackControl playback(Player p)
    {
        return (PlaybackControl) p.getControl("org.bluray.media.PlaybackControl");
    }

    private static long seconds(Player p)
    {
        // Integer division truncates: 2,900,000,000 ns prints as 2.
        return p.getMediaNanoseconds() / 1000000000L;
    }

    /** Starts p for 600, prefetches it for 500; waits up to 5 s for the state. */
    private static void await(Player p, int state) throws InterruptedException
    {
        // 600 and 500 are the JMF values of Controller.Started and Controller.Prefetched; any
        // state other than 600 prefetches.
        if (600 == state)
            p.start();
        else
            p.prefetch();
        // At most 250 checks 20 ms apart, about 5 s; the method returns quietly whether or not the
        // state was reached.
        for (int i = 0; i < 250 && state != p.getState(); i++)
            Thread.sleep(20);
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }

    static class Listener implements ControllerListener, PlaybackListener, AngleChangeListener, AlignedSubtitleListener,
        GraphicsOffsetSequenceListener, MediaTimeEventListener
    {
        private final String m_Label;

        Listener(String label)
        {
            m_Label = label;
        }

        private void print(String s)
        {
            System.out.println("XLET " + m_Label + " " + s);
        }

        public void controllerUpdate(ControllerEvent e)
        {
            // e.g. javax.media.StartEvent prints as StartEvent; a name without a dot gives
            // lastIndexOf -1 and stays whole.
            String name = e.getClass().getName();
            print(name.substring(name.lastIndexOf('.') + 1));
        }

        public void markReached(PlaybackMarkEvent e)
        {
            print("mark " + e.getMark());
        }

        public void playItemReached(PlaybackPlayItemEvent e)
        {
            print("item " + e.getPlayItem());
        }

        public void angleChange(AngleChangeEvent e)
        {
            print("angle " + e.getAngle());
        }

        public void alignedSubtitleChange(AlignedSubtitleChangeEvent e)
        {
            print("3D aligned subtitle");
        }

        public void offsetSequenceChange(GraphicsOffsetSequenceChangeEvent e)
        {
            print("3D offset sequence");
        }

        public void receiveMediaTimeEvent(MediaTimeEvent e)
        {
            print("time id " + e.getEventId());
        }
    }
}
