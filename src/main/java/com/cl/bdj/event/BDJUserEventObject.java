package com.cl.bdj.event;

/**
 * An event run for the applications (BDJAppManager.postEventToActiveApps): callEvent(), then release().
 */
public interface BDJUserEventObject
{
    public void callEvent();

    public void release();
}
