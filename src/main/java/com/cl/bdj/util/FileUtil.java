package com.cl.bdj.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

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

    /**
     * All the bytes of the stream, which is closed.
     */
    public static byte[] readStream(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        try
        {
            while ((n = in.read(buf)) > 0)
                out.write(buf, 0, n);
        } finally
        {
            in.close();
        }
        return out.toByteArray();
    }

    /**
     * The whole file, or null when it cannot be read.
     */
    public static byte[] readFile(File f)
    {
        try
        {
            return readStream(new FileInputStream(f));
        } catch (IOException e)
        {
            return null;
        }
    }
}
