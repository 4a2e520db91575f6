/*
 * Builds one disc with six autostarting copies of AppsXlet, two refused class files and two signed
 * jars, and starts the middleware once. It then drives the middleware through host commands and
 * checks the "XLET ..." lines that the xlets print. Output is captured for the whole run, so
 * counts carry over from one test to the next. The tests read the result of command 4 as how many
 * xlets are still running.
 */
package com.cl.bdj.appmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cl.bdj.BDJTestSupport;

import java.awt.BDRootScene;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testxlet.apps.AppsXlet;

/** The app manager through the host commands; the steps build on each other, in name order. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BDJAppManagerTest
{
    // app id, binding (3 title-bound, 1 title-unbound disc-bound, 0 disc-unbound)
    private static final String[][] APPS = { { "1", "3" }, { "2", "0" }, { "3", "1" }, { "5", "1" }, { "4001", "3" }, { "4002", "3" } };

    /**
     * Title 1 lists all six apps and title 2 lists only apps 2 and 3.
     */
    @BeforeClass
    public static void start() throws Exception
    {
        ArrayList p = new ArrayList();
        p.add("disc.id=0123456789ABCDEF0123456789ABCDEF");
        p.add("disc.org=1");
        p.add("title.1.apps=1.1,1.2,1.3,1.5,1.4001,1.4002");
        p.add("title.2.apps=1.2,1.3");
        for (int i = 0; i < APPS.length; i++)
        {
            String app = "app.1." + APPS[i][0];
            p.add(app + ".class=testxlet.apps.AppsXlet");
            // Only app 4002 uses base 00002, the folder that goes into the jar signed by the disc
            // root.
            p.add(app + ".base=" + ("4002".equals(APPS[i][0]) ? "00002" : "00001"));
            p.add(app + ".binding=" + APPS[i][1]);
            p.add(app + ".autostart=1");
        }
        File disc = BDJTestSupport.makeDisc((String[]) p.toArray(new String[0]), new Class[] { AppsXlet.class });
        File jars = new File(disc, "BDMV/JAR");
        // the loader must refuse these before reading them
        BDJTestSupport.write(new File(jars, "00001/java/lang/Evil.class"), new byte[1]);
        BDJTestSupport.write(new File(jars, "00001/org/bluray/Evil.class"), new byte[1]);
        // The copy is made after the class files are written, so both folders hold them.
        run(new String[] { "cp", "-r", jars + "/00001", jars + "/00002" });
        // 00001.jar signed by a key the disc root did not certify, 00002.jar by the disc root
        String ks = new File(disc, "keys.jks").getPath();
        // Index 0 is the key whose certificate becomes the disc root certificate; index 1 is the
        // uncertified key.
        String[] aliases = { "root", "other" };
        for (int i = 0; i < 2; i++)
            tool(new String[] { "keytool", "-genkeypair", "-keystore", ks, "-storepass", "secret", "-keypass", "secret",
                    "-alias", aliases[i], "-dname", "CN=" + aliases[i], "-keyalg", "RSA", "-validity", "30" });
        new File(disc, "CERTIFICATE").mkdirs();
        tool(new String[] { "keytool", "-exportcert", "-keystore", ks, "-storepass", "secret", "-alias", "root",
                "-file", disc + "/CERTIFICATE/app.discroot.crt" });
        // Folder 0000(i+1) is jarred and signed with aliases[1 - i]: when i=0, 00001.jar is signed
        // by other; when i=1, 00002.jar is signed by root.
        for (int i = 0; i < 2; i++)
        {
            String base = jars + "/0000" + (i + 1);
            tool(new String[] { "jar", "cf", base + ".jar", "-C", base, "." });
            tool(new String[] { "jarsigner", "-keystore", ks, "-storepass", "secret", base + ".jar", aliases[1 - i] });
        }
        // Started last, once the disc, the certificate and both jars are in place.
        BDJTestSupport.start(disc);
    }

    /**
     * Rewrites cmd[0] in place to the tool under the running JVM's java.home/bin, not whatever is
     * on PATH.
     */
    private static void tool(String[] cmd) throws Exception
    {
        cmd[0] = System.getProperty("java.home") + "/bin/" + cmd[0];
        run(cmd);
    }

    /**
     * Merges stderr into stdout and reads all of it before waitFor, so the process cannot stall on
     * a full pipe; a nonzero exit fails with the output as the message.
     */
    private static void run(String[] cmd) throws Exception
    {
        Process pr = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = pr.getInputStream().readAllBytes();
        assertEquals(new String(out), 0, pr.waitFor());
    }

    /**
     * Matches the text only where a newline follows, so it does not count a line that merely
     * starts with the text; the search resumes one character past each hit.
     */
    private static int count(String line)
    {
        String out = BDJTestSupport.output();
        int n = 0;
        for (int i = out.indexOf(line + "\n"); i >= 0; i = out.indexOf(line + "\n", i + 1))
            n++;
        return n;
    }

    @Test
    public void a_initTitleInitsAndStartsEachListedXlet() throws Exception
    {
        // Command 5 enters title 1; its font argument becomes the root scene's font, which is
        // checked next.
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Serif 0"));
        assertEquals("Serif", BDRootScene.getInstance().getFont().getName());
        for (int i = 0; i < APPS.length; i++)
        {
            // Exactly once each: no xlet is initialized or started twice.
            assertEquals(1, count("XLET init " + APPS[i][0]));
            assertEquals(1, count("XLET start " + APPS[i][0]));
        }
        assertEquals(6, BDJTestSupport.cmd("4"));
    }

    @Test
    public void b_signedOnlyWhenTheJarChainsToTheDiscRoot()
    {
        // The signer of 00001.jar is not certified by the disc root, so apps 1 and 4001 read
        // false; 4002 loads from 00002.jar and reads true.
        assertEquals(1, count("XLET signed 1 false"));
        assertEquals(1, count("XLET signed 4001 false"));
        assertEquals(1, count("XLET signed 4002 true"));
    }

    @Test
    public void c_refusesClassesOfGuardedPackages()
    {
        // There are six refusals of each class, one per xlet. The files hold one byte and could
        // not parse, so a SecurityException shows the package was refused first.
        assertEquals(6, count("XLET refused java.lang.Evil java.lang.SecurityException"));
        assertEquals(6, count("XLET refused org.bluray.Evil java.lang.SecurityException"));
    }

    @Test
    public void d_suspendPausesAndResumeStartsAgain()
    {
        // Command 13 pauses and command 10 resumes; the resume gives app 1 its second start line
        // since test a.
        BDJTestSupport.cmd("13");
        assertEquals(1, count("XLET pause 1"));
        BDJTestSupport.cmd("10");
        assertEquals(2, count("XLET start 1"));
    }

    @Test
    public void e_statusReachesEachXletsListener() throws Exception
    {
        // The status is delivered asynchronously, so each xlet is awaited rather than counted.
        BDJTestSupport.cmd("8 5");
        for (int i = 0; i < APPS.length; i++)
            assertTrue(BDJTestSupport.waitFor("XLET status " + APPS[i][0] + " 5", 5000));
    }

    @Test
    public void f_exitTitleKeepsOnlyUnboundXletsTheNextTitleLists()
    {
        // Title 2 lists apps 2 and 3, so title-bound app 1 and disc-bound app 5 end, leaving two.
        BDJTestSupport.cmd("3 2");
        assertEquals(2, BDJTestSupport.cmd("4"));
        assertEquals(1, count("XLET destroy 1"));
        assertEquals(1, count("XLET destroy 5"));
        assertEquals(0, count("XLET destroy 2") + count("XLET destroy 3"));
    }

    @Test
    public void g_exitDiscKeepsDiscUnboundXlets()
    {
        // Leaving the disc ends disc-bound app 3 and keeps disc-unbound app 2, so one remains.
        BDJTestSupport.cmd("2");
        assertEquals(1, BDJTestSupport.cmd("4"));
        // the presentation change reaches the running ones before they exit
        assertEquals(1, count("XLET presentation 2 javax.tv.service.selection.PresentationChangedEvent"));
        assertEquals(1, count("XLET presentation 3 javax.tv.service.selection.PresentationChangedEvent"));
        assertEquals(1, count("XLET destroy 3"));
        assertEquals(0, count("XLET destroy 2"));
    }

    @Test
    public void h_exitAllEndsEveryXletAndItsThreads()
    {
        // Command 1 also ends app 2, resets the root scene font to Dialog and leaves no thread
        // named with the "Xlet " prefix.
        BDJTestSupport.cmd("1");
        assertEquals(0, BDJTestSupport.cmd("4"));
        assertEquals(1, count("XLET destroy 2"));
        assertEquals("Dialog", BDRootScene.getInstance().getFont().getName());
        for (Iterator it = Thread.getAllStackTraces().keySet().iterator(); it.hasNext();)
            assertFalse(((Thread) it.next()).getName().startsWith("Xlet "));
    }
}
