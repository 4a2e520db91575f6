/*
 * Fixes with literal inputs and outputs how StringUtil cleans, splits and zero-pads paths and
 * numbers, and how FileUtil decides that one path lies under another.
 */
package com.cl.bdj.util;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Test;

/** Rules the security manager, storage roots and playlist locators rest on. */
public class PathRulesTest
{
    @Test
    public void prettyPathsDropDotsAndDoubleSeparators()
    {
        // Dot segments resolve, and doubled and trailing separators vanish. A .. at the root is
        // dropped, but in a relative path it stays, as a/../../b gives ../b.
        assertEquals("/a/b/d", StringUtil.makePathPretty("/a//b/./c/../d/"));
        assertEquals("/x", StringUtil.makePathPretty("/../x"));
        assertEquals("/", StringUtil.makePathPretty("/"));
        assertEquals("../b", StringUtil.makePathPretty("a/../../b"));
    }

    @Test
    public void splitDropsEmptyParts()
    {
        assertArrayEquals(new String[] { "APDA", "1" }, StringUtil.split("/APDA/1", File.separator));
        // A multi-character separator is matched whole, and runs of it produce no empty parts.
        assertArrayEquals(new String[] { "a", "b" }, StringUtil.split("a::::b::", "::"));
        assertArrayEquals(new String[] { "read", "write" }, StringUtil.split("read,write", ','));
        assertEquals(0, StringUtil.split("", ";").length);
    }

    @Test
    public void zeroPadding()
    {
        assertEquals("00042", StringUtil.toZeroPadString(42, 5));
        // A number wider than the requested width is not cut.
        assertEquals("123456", StringUtil.toZeroPadString(123456, 5));
    }

    @Test
    public void subPathsAreWholeNamesUnderTheParent()
    {
        File jar = new File("/disc/BDMV/JAR/00001");
        assertTrue(FileUtil.isSubFileorDirectory(jar, new File("/disc/BDMV/JAR/00001")));
        assertTrue(FileUtil.isSubFileorDirectory(jar, new File("/disc/BDMV/JAR/00001/./a/b.txt")));
        // 000012 only starts with 00001's name and is not under it. The .. below is resolved
        // before comparing, so 00001/../00002 counts as outside.
        assertFalse(FileUtil.isSubFileorDirectory(jar, new File("/disc/BDMV/JAR/000012/a")));
        assertFalse(FileUtil.isSubFileorDirectory(jar, new File("/disc/BDMV/JAR/00001/../00002/a")));
        assertTrue(FileUtil.isSubFileorDirectory(new File("/"), new File("/x")));
    }
}
