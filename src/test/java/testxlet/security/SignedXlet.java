package testxlet.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/** Signed, its permission request file grants file access: writes in its own and in another application's folder of the APDA. */
public class SignedXlet implements Xlet
{
    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        String apda = System.getProperty("dvb.persistent.root");
        System.out.println("XLET signed own " + access(new File(apda, "12345678/4001/data.txt").getPath(), true)
                + " other " + access(new File(apda, "12345678/4002/data.txt").getPath(), true));
    }

    /** "ok", "denied" or the error; path null reads the property dvb.persistent.root. */
    static String access(String path, boolean write)
    {
        try
        {
            if (null == path)
                System.getProperty("dvb.persistent.root");
            else if (write)
                new FileOutputStream(path).close();
            else
                new FileInputStream(path).close();
            return "ok";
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
