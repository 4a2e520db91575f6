package com.cl.bdj.util;

import java.io.File;

public final class FileUtil
{
    private FileUtil()
    {
    }

    /**
     * True when f is parent itself or lies under it; both are compared as absolute, pretty paths.
     */
    public static boolean isSubFileorDirectory(File parent, File f)
    {
        String p = StringUtil.makePathPretty(parent.getAbsolutePath());
        String c = StringUtil.makePathPretty(f.getAbsolutePath());
        if (c.equals(p))
            return true;
        if (!p.endsWith(File.separator))
            p += File.separator;
        return c.startsWith(p);
    }
}
