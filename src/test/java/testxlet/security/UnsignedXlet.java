package testxlet.security;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

/** Unsigned: reads its own folder, tries to write under the disc root and to read dvb.persistent.root. */
public class UnsignedXlet implements Xlet
{
    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        String own = getClass().getResource("UnsignedXlet.class").getPath();
        String disc = own.substring(0, own.indexOf("/BDMV/JAR/"));
        System.out.println("XLET unsigned own " + SignedXlet.access(own, false) + " disc " + SignedXlet.access(disc + "/x.txt", true)
                + " apda " + SignedXlet.access(null, false));
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }
}
