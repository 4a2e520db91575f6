package com.cl.bdj.event;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testxlet.events.InputXlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EventsTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "app.1.1.class=testxlet.events.InputXlet", "app.1.1.base=00001",
            "app.1.1.binding=3", "app.1.1.autostart=1", "title.2.playlists=00002" }, new Class[] { InputXlet.class }));
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
        assertTrue(BDJTestSupport.waitFor("XLET started", 5000));
    }

    /** Keys of the scene's group reach its focus owner (on the application's thread), others do not; a shortcut fires its action; mouse needs a listener. */
    @Test
    public void a_keysShortcutsAndMouse() throws Exception
    {
        assertEquals(-1, BDJTestSupport.cmd("11 \"MOUSE MOVE\" 0 - 10 10"));
        assertEquals(0, BDJTestSupport.cmd("11 \"KEY PRESSED\" 10 - 0 0"));
        assertTrue(BDJTestSupport.waitFor("XLET key 10", 5000));
        // The listener runs on a thread of the application's group, where its context is current.
        assertTrue(BDJTestSupport.output(), BDJTestSupport.output().indexOf("XLET key 10 in Xlet 1.1") >= 0);
        assertEquals(-1, BDJTestSupport.cmd("11 \"KEY PRESSED\" 40 - 0 0"));
        assertEquals(0, BDJTestSupport.cmd("11 \"KEY PRESSED\" 112 - 0 0"));
        assertTrue(BDJTestSupport.waitFor("XLET action fire", 5000));
        assertEquals(0, BDJTestSupport.cmd("11 \"MOUSE MOVE\" 0 - 10 10"));
        assertTrue(BDJTestSupport.waitFor("XLET mouse 10 10", 5000));
        // the button the application focused takes the next keys
        for (int i = 0; i < 25 && !BDJTestSupport.waitFor("XLET button key 10", 200); i++)
            BDJTestSupport.cmd("11 \"KEY PRESSED\" 10 - 0 0");
        assertTrue(BDJTestSupport.output(), BDJTestSupport.waitFor("XLET button key 10", 1000));
        String out = BDJTestSupport.output();
        assertTrue(out, out.indexOf("XLET key 40") < 0 && out.indexOf("XLET key 112") < 0);
    }

    /** Commands 6 and 7 run in the order posted; a disc status listener gets the message. */
    @Test
    public void b_queuedCommandsInOrder() throws Exception
    {
        BDJTestSupport.cmd("6 hello");
        BDJTestSupport.cmd("7 5");
        BDJTestSupport.cmd("6 after");
        assertTrue(BDJTestSupport.waitFor("[BDJ TRACE] after", 5000));
        String out = BDJTestSupport.output();
        int disc = out.indexOf("XLET disc status 5");
        assertTrue(out, out.indexOf("[BDJ TRACE] hello") < disc && disc < out.indexOf("[BDJ TRACE] after"));
    }

    /** 16 1 reloads the service information (the disc's titles), 16 0 does not, exitAll drops it. */
    @Test
    public void c_serviceInfo() throws Exception
    {
        String loaded = "service information loaded: disc 0123456789ABCDEF0123456789ABCDEF, title 1, titles 1 2";
        assertEquals(0, BDJTestSupport.cmd("16 1"));
        assertTrue(BDJTestSupport.waitFor(loaded, 5000));
        assertEquals(0, BDJTestSupport.cmd("16 0"));
        Thread.sleep(300);
        String out = BDJTestSupport.output();
        assertEquals(out.indexOf(loaded), out.lastIndexOf(loaded));
        BDJTestSupport.cmd("1");
        assertTrue(BDJTestSupport.waitFor("service information released", 5000));
    }
}
