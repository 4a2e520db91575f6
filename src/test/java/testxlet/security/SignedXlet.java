package testxlet.security;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;

/** Signed, its permission request file grants file access: writes in its own and in another application's folder of the APDA (a file there is granted), reads on the disc. */
public class SignedXlet implements Xlet
{
    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        String apda = System.getProperty("dvb.persistent.root");
        final String disc = System.getProperty("bluray.vfs.root") + "/";
        System.out.println("XLET signed own " + access(new File(apda, "2345678/4001/data.txt").getPath(), true)
                + " other " + access(new File(apda, "2345678/4002/data.txt").getPath(), true)
                + " granted " + access(new File(apda, "2345678/4002/granted.txt").getPath(), true));
        System.out.println("XLET signed reads " + access(disc + "AUXDATA/sub/a.txt", false) + " " + access(disc + "BDMV/META/x", false)
                + " " + access(disc + "BDMV/PLAYLIST/00001.mpls", false) + " " + access(disc + "AUXDATA/../CERTIFICATE/app.discroot.crt", false));
        // on a disc status event: reads a manifest's files, 00003.jar twice
        DiscManager.getDiscManager().addDiscStatusEventListener(new DiscStatusListener()
        {
            public void receiveDiscStatus(DiscStatusEvent e)
            {
                System.out.println("XLET listed " + access(disc + "BDMV/JAR/00003.jar", false) + " " + access(disc + "BDMV/JAR/00003.jar", false)
                        + " " + access(disc + "BDMV/JAR/00004.jar", false));
            }
        });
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
