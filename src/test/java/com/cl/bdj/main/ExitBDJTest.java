package com.cl.bdj.main;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import java.awt.BDRootScene;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testxlet.infra.PathXlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitBDJTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "app.1.1.class=testxlet.infra.PathXlet", "app.1.1.base=00001",
            "app.1.1.binding=3", "app.1.1.autostart=1" }, new Class[] { PathXlet.class }));
    }

    /** An application reads its own JAR folder but no file that ".." takes outside it. */
    @Test
    public void a_appFileAccessStaysInItsFolder() throws Exception
    {
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
        assertTrue(BDJTestSupport.waitFor("XLET escape", 5000));
        String out = BDJTestSupport.output();
        assertTrue(out, out.indexOf("XLET own read") >= 0 && out.indexOf("XLET escape denied") >= 0);
    }

    /** Stops the user threads (the application's too) but no daemon; destroys the root scene. */
    @Test
    public void b_cmd23StopsUserThreads() throws Exception
    {
        Thread user = spin(false);
        Thread daemon = spin(true);
        assertEquals(0, BDJTestSupport.cmd("23"));
        assertFalse(user.isAlive());
        assertTrue(daemon.isAlive());
        assertNull(BDRootScene.getInstance());
    }

    private static Thread spin(boolean daemon)
    {
        Thread t = new Thread(new Runnable()
        {
            public void run()
            {
                while (true)
                {
                    try
                    {
                        Thread.sleep(50);
                    }
                    catch (InterruptedException e)
                    {
                    }
                }
            }
        });
        t.setDaemon(daemon);
        t.start();
        return t;
    }
}
