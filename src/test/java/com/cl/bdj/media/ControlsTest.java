package com.cl.bdj.media;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

import testxlet.controls.ControlsXlet;

public class ControlsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "app.1.1.class=testxlet.controls.ControlsXlet", "app.1.1.base=00001",
            "app.1.1.binding=3", "app.1.1.autostart=1", "playlist.00001.items=10000,20000,30000",
            "playlist.00001.marks=0,5000,12000,25000" }, new Class[] { ControlsXlet.class }));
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
    public void eventsAndPlaybackCalls() throws Exception
    {
        assertTrue(BDJTestSupport.output().indexOf("XLET size while prefetched true") >= 0);
        BDJTestSupport.cmd("15 24 0 1");
        expect("15 2 3 x", "XLET mark 3");
        expect("15 3 bd://PLAYLIST:00001.ITEM:2 x", "XLET item 2");
        expect("15 10 1 2", "XLET angle 2");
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
}
