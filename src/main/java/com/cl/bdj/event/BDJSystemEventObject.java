package com.cl.bdj.event;

/**
 * A middleware event run by BDJEventQueue: callEvent(), then release().
 */
public interface BDJSystemEventObject
{
    public void callEvent();

    public void release();
}
