package com.cl.bdj.util;

import java.util.ArrayList;

public final class StringUtil
{
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private StringUtil()
    {
    }

    /**
     * Upper-case hex, two digits a byte.
     */
    public static String BinaryToHexString(byte[] data)
    {
        StringBuffer sb = new StringBuffer(data.length * 2);
        for (int i = 0; i < data.length; i++)
        {
            sb.append(HEX[(data[i] >> 4) & 0x0F]).append(HEX[data[i] & 0x0F]);
        }
        return sb.toString();
    }

    /**
     * Collapses repeated separators, drops "." parts and resolves ".." parts; a trailing separator
     * is dropped unless the path is the root.
     */
    public static String makePathPretty(String path)
    {
        char sep = java.io.File.separatorChar;
        boolean absolute = path.length() > 0 && path.charAt(0) == sep;
        String[] parts = split(path, sep);
        ArrayList kept = new ArrayList();
        for (int i = 0; i < parts.length; i++)
        {
            if (parts[i].equals("."))
                continue;
            if (parts[i].equals("..") && kept.size() > 0 && !"..".equals(kept.get(kept.size() - 1)))
            {
                kept.remove(kept.size() - 1);
                continue;
            }
            if (parts[i].equals("..") && absolute)
                continue;
            kept.add(parts[i]);
        }
        StringBuffer sb = new StringBuffer();
        if (absolute)
            sb.append(sep);
        for (int i = 0; i < kept.size(); i++)
        {
            if (i > 0)
                sb.append(sep);
            sb.append(kept.get(i));
        }
        return sb.toString();
    }

    /**
     * The non-empty parts between occurrences of the separator text, as StringTokenizer gives
     * them for a one-character separator: "/APDA/1" gives {"APDA", "1"}.
     */
    public static String[] split(String str, String separator)
    {
        ArrayList list = new ArrayList();
        int start = 0;
        int index;
        while (separator.length() > 0 && -1 != (index = str.indexOf(separator, start)))
        {
            if (index > start)
                list.add(str.substring(start, index));
            start = index + separator.length();
        }
        if (start < str.length())
            list.add(str.substring(start));
        return (String[]) list.toArray(new String[list.size()]);
    }

    public static String[] split(String str, char separator)
    {
        return split(str, String.valueOf(separator));
    }

    /**
     * The decimal value left-padded with zeros to the given number of digits.
     */
    public static String toZeroPadString(int value, int digits)
    {
        StringBuffer sb = new StringBuffer(String.valueOf(value));
        while (sb.length() < digits)
            sb.insert(0, '0');
        return sb.toString();
    }
}
