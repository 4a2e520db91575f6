// Stand-in for sun.misc.ThreadControl of the player's PBP/CDC JVM (JDK 17 lacks it).
package sun.misc;

public final class ThreadControl
{
    private ThreadControl()
    {
    }

    /**
     * Stops the thread: it throws ThreadDeath wherever it runs.
     */
    public static void stop(Thread t)
    {
        t.stop();
    }
}
