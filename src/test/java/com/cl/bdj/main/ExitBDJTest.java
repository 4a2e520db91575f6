/*
 * Runs the middleware on a disc with no titles or xlets and starts one user thread and one daemon
 * thread, both looping forever. The test then checks that command 23 ends the user thread, leaves
 * the daemon alive and clears the root scene instance.
 */
package com.cl.bdj.main;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import java.awt.BDRootScene;

import org.junit.Test;

public class ExitBDJTest
{
    /** Command 23 stops a user thread that ignores interrupts, leaves daemons, destroys the root scene. */
    @Test
    public void cmd23StopsUserThreads() throws Exception
    {
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.org=1" }, new Class[0]));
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
                    // The thread swallows InterruptedException and loops again, so an interrupt
                    // alone cannot end it.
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
