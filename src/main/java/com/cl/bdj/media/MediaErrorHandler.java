package com.cl.bdj.media;

import com.cl.bdj.util.BDJTrace;

/**
 * Reads the result codes of the native media calls: a negative code is a failure.
 */
public final class MediaErrorHandler
{
    private MediaErrorHandler()
    {
    }

    public static boolean isSucceeded(int nResult)
    {
        return 0 <= nResult;
    }

    public static void errorTrace(int nResult)
    {
        if (!isSucceeded(nResult))
        {
            BDJTrace.error("media call failed, result = " + nResult);
            BDJTrace.printStack(new Throwable().getStackTrace());
        }
    }
}
