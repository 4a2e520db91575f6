package com.cl.bdj;

import com.cl.bdj.main.BDJCFacade;
import com.cl.bdj.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;

/**
 * Plays the native player's part for the tests, as the host example does: a disc folder, the
 * stand-in library, the Java root, commands. Standard output is captured from start() on, since
 * test xlets report by printing "XLET ..." lines.
 */
public final class BDJTestSupport
{
    private static final StringBuffer s_Output = new StringBuffer();
    private static int s_DiscCount = 0;

    private BDJTestSupport()
    {
    }

    /** A fresh disc folder with player.properties and the xlet classes under BDMV/JAR/00001/. */
    public static File makeDisc(String[] properties, Class[] xlets) throws IOException
    {
        File disc = new File("target/test-discs/disc" + System.nanoTime() + "_" + (s_DiscCount++)).getAbsoluteFile();
        File base = new File(disc, "BDMV/JAR/00001");
        base.mkdirs();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < properties.length; i++)
            sb.append(properties[i]).append('\n');
        write(new File(disc, "player.properties"), sb.toString().getBytes("UTF-8"));
        for (int i = 0; i < xlets.length; i++)
        {
            String name = xlets[i].getName();
            File from = new File(xlets[i].getResource(name.substring(name.lastIndexOf('.') + 1) + ".class").getFile());
            File to = new File(base, name.substring(0, name.lastIndexOf('.') + 1).replace('.', '/'));
            to.mkdirs();
            File[] files = from.getParentFile().listFiles();
            String simple = from.getName().substring(0, from.getName().length() - 6);
            for (int j = 0; j < files.length; j++)
            {
                if (files[j].getName().equals(simple + ".class") || files[j].getName().startsWith(simple + "$"))
                    write(new File(to, files[j].getName()), read(files[j]));
            }
        }
        return disc;
    }

    /** Starts the middleware on the disc: bdj.disc, the stand-in library, the Java root, command 0. */
    public static synchronized void start(File disc)
    {
        System.setProperty("bdj.disc", disc.getAbsolutePath());
        final PrintStream out = System.out;
        System.setOut(new PrintStream(new OutputStream()
        {
            public void write(int b)
            {
                out.write(b);
                synchronized (s_Output)
                {
                    s_Output.append((char) b);
                }
            }
        }, true));
        BDJCFacade.initNativeLib(new File("target/native/libbdjplayer.so").getAbsolutePath());
        BDJCFacade.setJavaRootPath(new File("target/classes").getAbsolutePath() + File.separator);
        BDJCFacade.executeCommand(0, new Object[0]);
    }

    /** Runs one command line as the host example reads it: an argument in double quotes may hold spaces. */
    public static int cmd(String line)
    {
        ArrayList args = new ArrayList();
        StringBuffer cur = null;
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++)
        {
            char c = line.charAt(i);
            if (c == '"')
            {
                quoted = !quoted;
                if (null == cur)
                    cur = new StringBuffer();
            }
            else if (c == ' ' && !quoted)
            {
                if (null != cur)
                    args.add(cur.toString());
                cur = null;
            }
            else
            {
                if (null == cur)
                    cur = new StringBuffer();
                cur.append(c);
            }
        }
        if (null != cur)
            args.add(cur.toString());
        int id = Integer.parseInt((String) args.remove(0));
        return BDJCFacade.executeCommand(id, args.toArray());
    }

    /** True as soon as a captured output line holds the text; false after the timeout. */
    public static boolean waitFor(String text, long timeoutMillis) throws InterruptedException
    {
        long end = System.currentTimeMillis() + timeoutMillis;
        do
        {
            if (output().indexOf(text) >= 0)
                return true;
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    public static String output()
    {
        synchronized (s_Output)
        {
            return s_Output.toString();
        }
    }

    public static byte[] read(File f) throws IOException
    {
        return FileUtil.readStream(new FileInputStream(f));
    }

    public static void write(File f, byte[] data) throws IOException
    {
        f.getParentFile().mkdirs();
        FileOutputStream os = new FileOutputStream(f);
        os.write(data);
        os.close();
    }
}
