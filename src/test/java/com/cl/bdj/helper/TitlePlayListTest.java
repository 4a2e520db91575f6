/*
 * Starts the middleware on a disc where title 1 lists only playlist 1, whose marks sit at 0 and
 * 15000. TitlePlayXlet prints a refusal of playlist 2, then a media time in nanoseconds followed
 * by " end". The time is cut from between "XLET time " (10 characters) and " end".
 */
package com.cl.bdj.helper;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import org.junit.Test;

import testxlet.helpers.TitlePlayXlet;

public class TitlePlayListTest
{
    /** The title's playlist list refuses playlist 2; playlist 1 starts at the time of the mark its locator names. */
    @Test
    public void titlePlayListsAndMarkStart() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "title.1.playlists=1", "app.1.1.class=testxlet.helpers.TitlePlayXlet",
            "app.1.1.base=00001", "playlist.00001.items=10000,20000", "playlist.00001.marks=0,15000",
            "playlist.00002.items=1000" }, new Class[] { TitlePlayXlet.class }));
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
        assertTrue(BDJTestSupport.output(), BDJTestSupport.waitFor(" end", 10000));
        String out = BDJTestSupport.output();
        assertTrue(out, out.indexOf("XLET refused 2") >= 0);
        String t = out.substring(out.indexOf("XLET time ") + 10, out.indexOf(" end"));
        long ns = Long.parseLong(t);
        // Mark 15000 is 15000000000 ns; up to two seconds past it is accepted to cover playback
        // before the report.
        assertTrue(t, ns >= 15000000000L && ns < 17000000000L);
    }
}
