package com.cl.bdj.util;

/**
 * Keeps the default font a title asks for (initTitle) and restores the basic font when the disc's
 * applications are gone.
 */
public final class DiscFontManager
{
    public static final String BASIC_FONT = "Dialog";

    private static String s_DefaultFontName = BASIC_FONT;

    private DiscFontManager()
    {
    }

    public static synchronized void setDefaultFontName(String name)
    {
        s_DefaultFontName = (null == name || 0 == name.length()) ? BASIC_FONT : name;
    }

    public static synchronized String getDefaultFontName()
    {
        return s_DefaultFontName;
    }

    /**
     * Restore to basic font.
     */
    public static synchronized void release()
    {
        s_DefaultFontName = BASIC_FONT;
    }
}
