package com.cl.bdj.util;

/**
 * The middleware's log: information and traces go to standard output, errors to standard error.
 */
public final class BDJTrace
{
    private BDJTrace()
    {
    }

    public static void info(String msg)
    {
        System.out.println("[BDJ] " + msg);
    }

    public static void error(String msg)
    {
        System.err.println("[BDJ ERROR] " + msg);
    }

    /**
     * Text the player asks the middleware to trace (command 6).
     */
    public static void trace(String msg)
    {
        System.out.println("[BDJ TRACE] " + msg);
    }

    public static void printStack(StackTraceElement[] stack)
    {
        if (null == stack)
            return;
        for (int i = 0; i < stack.length; i++)
            System.err.println("\tat " + stack[i]);
    }
}
