package com.cl.bdj.util;

import java.io.File;

/**
 * The settings the player hands the middleware. The Java root path is kept with a trailing
 * separator.
 */
public class GlobalSettingsImp
{
    private static String s_JavaRootPath = null;

    public static void setJavaRootPath(String path)
    {
        if (!path.endsWith(File.separator))
            path += File.separator;
        s_JavaRootPath = path;
    }

    public String getJavaRootPath()
    {
        return s_JavaRootPath;
    }
}
