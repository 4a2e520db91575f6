package com.cl.bdj.media;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.helper.BDJMediaControlHelper;
import com.cl.bdj.net.BDJBDLocator;

import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.ArrayList;
import java.util.Vector;

import javax.media.PackageManager;

/**
 * Keeps the players, hands them the native player's events (command 15) and tracks the codec and
 * rate changes that are in progress. Loading it registers the middleware's JMF prefix, so
 * javax.media.Manager finds com.cl.bdj.media.protocol.bd.DataSource and
 * com.cl.bdj.media.content.playlist.Handler.
 */
public final class PlayerManager
{
    private static final String PREFIX = "com.cl.bdj";
    private static final PlayerManager s_Instance = new PlayerManager();

    static
    {
        AccessController.doPrivileged(new PrivilegedAction()
        {
            public Object run()
            {
                Vector list = PackageManager.getProtocolPrefixList();
                if (!list.contains(PREFIX))
                {
                    list.addElement(PREFIX);
                    PackageManager.setProtocolPrefixList(list);
                }
                list = PackageManager.getContentPrefixList();
                if (!list.contains(PREFIX))
                {
                    list.addElement(PREFIX);
                    PackageManager.setContentPrefixList(list);
                }
                return null;
            }
        });
    }

    private final ArrayList m_Players = new ArrayList();
    private boolean m_IsCodecChanging = false;
    private boolean m_IsRateChanging = false;

    private PlayerManager()
    {
    }

    public static PlayerManager getInstance()
    {
        return s_Instance;
    }

    void addPlayer(BasicPlayer player)
    {
        synchronized (m_Players)
        {
            if (!m_Players.contains(player))
                m_Players.add(player);
        }
    }

    void removePlayer(BasicPlayer player)
    {
        synchronized (m_Players)
        {
            m_Players.remove(player);
        }
    }

    private BasicPlayer[] getPlayers()
    {
        synchronized (m_Players)
        {
            return (BasicPlayer[]) m_Players.toArray(new BasicPlayer[0]);
        }
    }

    /** Closes the players of an application that ends. */
    public void closePlayers(MainXletContext context)
    {
        BasicPlayer[] players = getPlayers();
        for (int i = 0; i < players.length; i++)
        {
            if (context == players[i].getContext())
                players[i].close();
        }
    }

    /**
     * A native event for the players. 40 ends a codec change and 41 a rate change before the
     * players see the message. Marks, play items, UO masks and angles (2, 22, 3, 23, 4, 10) are
     * the playing playlist's: only the started players on that playlist get them.
     */
    public void receiveEvent(int nMessageID, String param1, String param2)
    {
        BasicPlayer[] players = getPlayers();
        if (40 == nMessageID)
        {
            notifyCodecChanged();
        }
        else if (41 == nMessageID)
        {
            synchronized (this)
            {
                m_IsRateChanging = false;
            }
            for (int i = 0; i < players.length; i++)
                players[i].notifyRateChangeCompleted();
        }
        boolean playback = 2 == nMessageID || 22 == nMessageID || 3 == nMessageID || 23 == nMessageID
                || 4 == nMessageID || 10 == nMessageID;
        int playing = playback ? getPlayingPlayListID() : -1;
        for (int i = 0; i < players.length; i++)
        {
            if (!playback || (players[i].isPlayerStarted() && players[i] instanceof PlayListPlayer
                    && playing == ((PlayListPlayer) players[i]).getCurrentPlayListID()))
                players[i].receiveEvent(nMessageID, param1, param2);
        }
    }

    /** The playlist the native player plays; -1 when none. */
    private static int getPlayingPlayListID()
    {
        try
        {
            return new BDJBDLocator(BDJMediaControlHelper.getInstance().getCurrentBDLocatorFromC(false)).getPlayListId();
        }
        catch (Exception e) // none (null) or malformed
        {
            return -1;
        }
    }

    public synchronized void notifyPrepareCodecChange()
    {
        m_IsCodecChanging = true;
    }

    public synchronized void notifyCodecChanged()
    {
        m_IsCodecChanging = false;
    }

    public synchronized boolean isCodecChanging()
    {
        return m_IsCodecChanging;
    }

    public synchronized void prepareRateChange()
    {
        m_IsRateChanging = true;
    }

    public synchronized boolean isRateChanging()
    {
        return m_IsRateChanging;
    }
}
