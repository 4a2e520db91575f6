package com.cl.bdj.media;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testxlet.controls.ControlsXlet;
import testxlet.controls.PlayListXlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ControlsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "app.1.1.class=testxlet.controls.ControlsXlet", "app.1.1.base=00001",
            "app.1.1.binding=3", "app.1.1.autostart=1", "playlist.00001.items=10000,20000,30000",
            "playlist.00001.marks=0,5000,12000,25000", "title.2.apps=1.2", "app.1.2.class=testxlet.controls.PlayListXlet",
            "app.1.2.base=00001", "app.1.2.binding=3", "app.1.2.autostart=1", "playlist.00002.items=8000,12000",
            "playlist.00002.video=1920x1080,16:9", "playlist.00002.uomask=0,5", "playlist.00003.items=4000,4000,4000",
            "playlist.00003.marks=0,6000", "playlist.00005.items=10000", "playlist.00005.video=1920x1080,16:9",
            "playlist.00005.streams.3=1", "playlist.00006.items=10000", "playlist.00006.video=1280x720,16:9",
            "playlist.00006.streams.3=1" }, new Class[] { ControlsXlet.class, PlayListXlet.class }));
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
        assertTrue(BDJTestSupport.waitFor("XLET started player", 10000));
    }

    private static void expect(String cmd, String line) throws Exception
    {
        BDJTestSupport.cmd(cmd);
        assertTrue(line + "\n" + BDJTestSupport.output(), BDJTestSupport.waitFor(line, 5000));
    }

    /** Player events reach the xlet's listeners; then size, skip and rate work through the stand-in. */
    @Test
    public void a_eventsAndPlaybackCalls() throws Exception
    {
        assertTrue(BDJTestSupport.output().indexOf("XLET size while prefetched true") >= 0);
        BDJTestSupport.cmd("15 24 0 1");
        expect("15 2 3 x", "XLET mark 3");
        expect("15 3 bd://PLAYLIST:00001.ITEM:2 x", "XLET item 2");
        expect("15 10 1 2", "XLET angle 2");
        // stream initialized on playlist 1, item 2: the playlist listeners are told playlist 1
        final int[] playlist = { -1 };
        PlayListListener l = new PlayListListener()
        {
            public void updatePlayItemChange(int nPlayItemID)
            {
            }

            public void updatePlayMarkChange(int nPlayMarkID)
            {
            }

            public void updatePlayListChange(int nPlayListID)
            {
                playlist[0] = nPlayListID;
            }
        };
        // protected, and the middleware's package is the boot loader's
        Method add = PlayListPlayer.class.getDeclaredMethod("addPlaybackEventLinister", new Class[] { PlayListListener.class });
        Method remove = PlayListPlayer.class.getDeclaredMethod("removePlaybackEventListener", new Class[] { PlayListListener.class });
        add.setAccessible(true);
        remove.setAccessible(true);
        add.invoke(null, new Object[] { l });
        BDJTestSupport.cmd("15 28 1 2");
        for (int i = 0; i < 100 && -1 == playlist[0]; i++)
            Thread.sleep(20);
        remove.invoke(null, new Object[] { l });
        assertEquals(1, playlist[0]);
        // the stand-in reports the media time asked for (5 s) when playback passes it
        assertTrue(BDJTestSupport.output(), BDJTestSupport.waitFor("XLET media time 5000000000 id 7", 8000));
        expect("15 18 x x", "XLET event ResourceWithdrawnEvent");
        expect("15 31 x x", "XLET event ResourceReturnedEvent");
        // the size set while Prefetched was applied to the video plane at start
        assertTrue(BDJTestSupport.waitFor("XLET size now 100,50,960,540", 5000));
        assertTrue(BDJTestSupport.waitFor("XLET skip item 1 true, item 9 false", 5000));
        assertTrue(BDJTestSupport.waitFor("XLET freezing", 5000));
        // freeze and resume each wait for the player's "rate change completed" (41)
        for (int i = 0; i < 50 && !BDJTestSupport.waitFor("XLET rate set 1.0", 200); i++)
            BDJTestSupport.cmd("15 41 x x");
        assertTrue(BDJTestSupport.waitFor("XLET event RateChangeEvent 1.0", 5000));
        String out = BDJTestSupport.output();
        int freeze = out.indexOf("XLET event RateChangeEvent 0.0");
        assertTrue(out, out.indexOf("XLET rate set 0.0") > 0 && 0 < freeze
            && freeze < out.indexOf("XLET event RateChangeEvent 1.0"));
    }

    private static int count(String text)
    {
        String out = BDJTestSupport.output();
        int n = 0;
        for (int i = out.indexOf(text); i >= 0; i = out.indexOf(text, i + 1))
            n++;
        return n;
    }

    /** Title 2: two listeners at the same media time each get its event once. */
    @Test
    public void b_mediaTimeEventOncePerListener() throws Exception
    {
        BDJTestSupport.cmd("3 2"); // the player ends title 1's applications first
        expect("5 2 0 Dialog 0", "XLET playlists ready");
        expect("8 1", "XLET P3 PrefetchCompleteEvent");
        assertTrue(BDJTestSupport.waitFor("XLET P2 time id 11", 5000) && BDJTestSupport.waitFor("XLET P2 time id 12", 5000));
        Thread.sleep(500);
        assertEquals(1, count("XLET P2 time id 11"));
        assertEquals(1, count("XLET P2 time id 12"));
    }

    /** Marks, angles and items reach the started player on the playing playlist, not the prefetched P3; no 3D event follows a dropped item notice. */
    @Test
    public void c_eventsOnlyForThePlayingPlayer() throws Exception
    {
        expect("15 2 1 x", "XLET P2 mark 1");
        expect("15 10 1 3", "XLET P2 angle 3");
        expect("15 3 bd://PLAYLIST:00002.ITEM:1 x", "XLET P2 item 1");
        BDJTestSupport.cmd("15 3 bd://PLAYLIST:00002.ITEM:1 x"); // a repeat: dropped
        Thread.sleep(500);
        assertEquals(1, count("XLET P2 3D offset sequence"));
        String[] p3 = { "XLET P3 mark", "XLET P3 angle", "XLET P3 item", "XLET P3 3D" };
        for (int i = 0; i < p3.length; i++)
            assertEquals(BDJTestSupport.output(), 0, count(p3[i]));
    }

    /** The controls hand on the player's calls: skips, the UO mask table, the current playlist. */
    @Test
    public void d_playbackCallsThroughControls() throws Exception
    {
        expect("8 2", "XLET P2 playlist bd://PLAYLIST:00002.ITEM:1");
        String out = BDJTestSupport.output();
        assertTrue(out, out.indexOf("XLET P2 skip item 1 true at 8") >= 0 && out.indexOf("XLET P2 uo 64 true false true") >= 0);
        expect("8 3", "XLET P3 skip mark 9 IllegalArgumentException at 6");
        assertTrue(BDJTestSupport.output().indexOf("XLET P3 skip mark 1 at 6") >= 0);
        assertTrue(BDJTestSupport.waitFor("XLET P3 mark 1", 5000));
    }

    /** An HD playlist with PiP plays; PiP is refused while the graphics keep 1920x1080 over 1280x720 video. */
    @Test
    public void e_pipPlaylists() throws Exception
    {
        expect("8 4", "XLET P6 state");
        String out = BDJTestSupport.output();
        assertTrue(out, out.indexOf("XLET P5 StartEvent") >= 0 && out.indexOf("XLET P5 time grows true") >= 0);
        assertTrue(out, out.indexOf("XLET P6 ResourceUnavailableEvent") >= 0 && out.indexOf("XLET P6 state 500") >= 0);
    }
}
