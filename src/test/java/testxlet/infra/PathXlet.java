package testxlet.infra;

import java.io.FileInputStream;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/** Reads a file of its own JAR folder, and one outside it through "..". (Unsigned: no bluray.vfs.root.) */
public class PathXlet implements Xlet
{
    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        String jar = System.getProperty("bdj.disc") + "/BDMV/JAR/00001/";
        System.out.println("XLET own " + read(jar + "./testxlet//infra/PathXlet.class"));
        System.out.println("XLET escape " + read(jar + "testxlet/../../../player.properties"));
    }

    private static String read(String path)
    {
        try
        {
            new FileInputStream(path).close();
            return "read";
        }
        catch (SecurityException e)
        {
            return "denied";
        }
        catch (Exception e)
        {
            return e.toString();
        }
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }
}
