package com.cl.bdj.media.content.playlist;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.media.PlayListPlayer;

/**
 * JMF's player for the "playlist" content of bd: locators; it belongs to the calling application.
 */
public class Handler extends PlayListPlayer
{
    public Handler()
    {
        super(MainXletContext.getCurrentContext());
    }
}
