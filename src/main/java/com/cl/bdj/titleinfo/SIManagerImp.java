/*
 * Static cache of the disc's service information, guarded by the class lock on every method.
 * updateServiceInfo reloads the disc id, title numbers and current title from the native side and
 * traces them together with the presented values. notifyServiceComponentChange records the
 * presented title, playlist and item. release resets everything to null and -1.
 */
package com.cl.bdj.titleinfo;

import com.cl.bdj.helper.BDJTitleInfoHelper;
import com.cl.bdj.util.BDJTrace;

/**
 * The disc's service information as the player reports it (the disc id, its titles and the current one), and
 * the title, playlist and play item presented now.
 */
public final class SIManagerImp
{
    private static String m_DiscId = null;

    private static int[] m_Titles = null;

    /**
     * -1 here and in the presented fields means not known, either before the first update or after
     * release.
     */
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
        m_Titles = BDJTitleInfoHelper.getTitleNumbersFromC();
        m_Title = BDJTitleInfoHelper.getCurrentTitleNumberFromC();
        StringBuffer titles = new StringBuffer();
        // The helper must return an array; a null one would throw NullPointerException in this
        // loop.
        for (int i = 0; i < m_Titles.length; i++)
            titles.append(' ').append(m_Titles[i]);
        BDJTrace.info("service information loaded: disc " + m_DiscId + ", title " + m_Title + ", titles" + titles
                + ", presenting title " + m_PresentedTitle + " playlist " + m_PresentedPlayList
                + " item " + m_PresentedPlayItem);
    }

    public static synchronized void release()
    {
        // Whether anything was loaded is read before clearing, so release logs only when a disc id
        // was held.
        boolean loaded = null != m_DiscId;
        m_DiscId = null;
        m_Titles = null;
        m_Title = -1;
        // The presented values are reset too, so an update right after release logs -1 for them
        // until notifyServiceComponentChange runs.
        m_PresentedTitle = m_PresentedPlayList = m_PresentedPlayItem = -1;
        if (loaded)
            BDJTrace.info("service information released");
    }

    public static synchronized void notifyServiceComponentChange(int title, int playList, int playItem)
    {
        // The values are stored as given, with no range check.
        m_PresentedTitle = title;
        m_PresentedPlayList = playList;
        m_PresentedPlayItem = playItem;
    }
}
