package com.cl.bdj.media;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;
import com.cl.bdj.helper.BDJMediaControlHelper;

import org.junit.BeforeClass;
import org.junit.Test;

import testxlet.media.PlayerXlet;

public class PlayerTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "app.1.1.class=testxlet.media.PlayerXlet", "app.1.1.base=00001",
            "app.1.1.binding=3", "app.1.1.autostart=1", "playlist.00001.items=60000,30000",
            "playlist.00001.video=1920x1080,16:9,36867", "playlist.00002.items=1000" },
            new Class[] { PlayerXlet.class }));
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
    }

    private static void expect(String line) throws Exception
    {
        assertTrue(line + "\n" + BDJTestSupport.output(), BDJTestSupport.waitFor(line, 5000));
    }

    /** An application plays a playlist through JMF; the native end of media and its stop and close. */
    @Test
    public void playsStopsAndCloses() throws Exception
    {
        expect("XLET event StartEvent state 600");
        assertEquals("bd://PLAYLIST:00001.ITEM:0", BDJMediaControlHelper.getInstance().getCurrentBDLocatorFromC(false));
        String out = BDJTestSupport.output();
        int realized = out.indexOf("XLET event RealizeCompleteEvent state 300");
        assertTrue(out, 0 <= realized && realized < out.indexOf("XLET event PrefetchCompleteEvent state 500"));

        // the end of another playlist is not this player's
        BDJTestSupport.cmd("15 1 1000000000 2");
        Thread.sleep(300);
        assertTrue(BDJTestSupport.output().indexOf("EndOfMediaEvent") < 0);

        BDJTestSupport.cmd("15 1 90000000000 1");
        expect("XLET event EndOfMediaEvent state 500");
        expect("XLET event StopByRequestEvent");
        expect("XLET event ControllerClosedEvent");
        out = BDJTestSupport.output();
        assertTrue(out, out.indexOf("XLET event StartEvent", out.indexOf("EndOfMediaEvent")) > 0);
    }

    /** A playlist the disc lacks and a malformed locator give no player. */
    @Test
    public void refusesMissingPlaylistAndMalformedLocators() throws Exception
    {
        // the same path plays playlist 1 (playsStopsAndCloses): the player's setSource refuses these
        expect("XLET refused bd://PLAYLIST:00009 javax.media.NoPlayerException");
        expect("XLET refused bd://PLAYLIST:0001 javax.media.NoPlayerException");
    }
}
