package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.BDJTrace;

/**
 * The disc's service information as the player reports it (the disc id and its current title), and
 * the title, playlist and play item presented now.
 */
public final class SIManagerImp
{
    private static String m_DiscId = null;

    private static int m_Title = -1;

    private static int m_PresentedTitle = -1;

    private static int m_PresentedPlayList = -1;

    private static int m_PresentedPlayItem = -1;

    private SIManagerImp()
    {
    }

    public static synchronized void updateServiceInfo()
    {
        m_DiscId = BDJTitleInfoHelper.getCurrentDiscIdFromC();
        m_Title = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
        BDJTrace.info("service information loaded: disc " + m_DiscId + ", title " + m_Title
                + ", presenting title " + m_PresentedTitle + " playlist " + m_PresentedPlayList
                + " item " + m_PresentedPlayItem);
    }

    public static synchronized void release()
    {
        if (null == m_DiscId)
            return;
        m_DiscId = null;
        m_Title = -1;
        m_PresentedTitle = m_PresentedPlayList = m_PresentedPlayItem = -1;
        BDJTrace.info("service information released");
    }

    public static synchronized void notifyServiceComponentChange(int title, int playList, int playItem)
    {
        m_PresentedTitle = title;
        m_PresentedPlayList = playList;
        m_PresentedPlayItem = playItem;
    }
}
