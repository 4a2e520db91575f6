package com.cl.bdj.util;

import java.awt.BDRootScene;
import java.awt.Font;

/**
 * The default font a title asks for (initTitle) is the root scene's font, which the applications'
 * components inherit; release restores the basic font when the disc's applications are gone.
 */
public final class DiscFontManager
{
    public static final String BASIC_FONT = "Dialog";

    private DiscFontManager()
    {
    }

    public static void setDefaultFontName(String name)
    {
        apply((null == name || 0 == name.length()) ? BASIC_FONT : name);
    }

    /**
     * Restore to basic font.
     */
    public static void release()
    {
        apply(BASIC_FONT);
    }

    private static void apply(String name)
    {
        BDRootScene root = BDRootScene.getInstance();
        if (null == root)
            return;
        Font f = root.getFont();
        root.setFont(new Font(name, Font.PLAIN, null == f ? 12 : f.getSize()));
    }
}
