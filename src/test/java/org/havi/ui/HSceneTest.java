/*
 * Starts a disc whose title 1 runs SceneXlet and whose title 2 runs two MoveXlet instances. It
 * checks HAVi scenes on the root scene through the xlets' printed lines and screen pixels. Methods
 * run in name order: the first ends by switching the graphics configuration to 1280x720, which
 * matches the area the second captures. The video device test needs no title.
 */
package org.havi.ui;

import static org.junit.Assert.*;

import com.cl.bdj.BDJTestSupport;

import java.awt.BDRootScene;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.davic.resources.ResourceClient;
import org.davic.resources.ResourceProxy;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import testxlet.graphics.MoveXlet;
import testxlet.graphics.SceneXlet;

@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class HSceneTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        String a = "app.1.2.", b = "app.1.3.";
        BDJTestSupport.start(BDJTestSupport.makeDisc(new String[] { "disc.id=0123456789ABCDEF0123456789ABCDEF",
            "disc.org=1", "title.1.apps=1.1", "app.1.1.class=testxlet.graphics.SceneXlet", "app.1.1.base=00001",
            "app.1.1.binding=3", "app.1.1.autostart=1", "title.2.apps=1.2,1.3", a + "class=testxlet.graphics.MoveXlet",
            a + "base=00001", a + "binding=3", a + "autostart=1", b + "class=testxlet.graphics.MoveXlet", b + "base=00001",
            b + "binding=3", b + "autostart=1" }, new Class[] { SceneXlet.class, MoveXlet.class }));
    }

    /** An application's scene on the root scene: fill, z-order, deactivation, disposal; then command 9. */
    @Test
    public void sceneOnRootAndConfiguration() throws Exception
    {
        assertEquals(0, BDJTestSupport.cmd("5 1 0 Dialog 0"));
        // A bounds line of 1920x1080 at the origin shows that the scene fills the root scene.
        assertTrue(BDJTestSupport.waitFor("XLET shown java.awt.Rectangle[x=0,y=0,width=1920,height=1080]", 5000));
        String out = BDJTestSupport.output();
        // Each line lists the components after one z-order call, and the whole expected order is
        // matched.
        assertTrue(out, out.indexOf("XLET push: B A") >= 0 && out.indexOf("XLET popToFront: A B") >= 0
            && out.indexOf("XLET addBefore: B A") >= 0);

        BDRootScene root = BDRootScene.getInstance();
        // A single child: the xlet's scene is the root scene's only component.
        assertEquals(1, root.getComponentCount());
        // The pause gives painting time before the capture. target/graphics-scene.png keeps the
        // shot for inspection.
        Thread.sleep(1000);
        Rectangle r = root.getBounds();
        BufferedImage shot = new Robot().createScreenCapture(new Rectangle(r.x, r.y, 500, 500));
        ImageIO.write(shot, "png", new File("target/graphics-scene.png"));
        // The 0xffffff mask drops alpha. The three points sample the fill, a spot that only A
        // covers, and the overlap, where B must be in front.
        assertEquals(0x0000ff, shot.getRGB(20, 20) & 0xffffff);  // the fill
        assertEquals(0xff0000, shot.getRGB(150, 150) & 0xffffff); // A alone
        assertEquals(0x00ff00, shot.getRGB(250, 250) & 0xffffff); // B in front of A

        BDJTestSupport.cmd("13");
        assertTrue(BDJTestSupport.waitFor("XLET disposed true", 5000));
        out = BDJTestSupport.output();
        // After command 13 the scene must be deactivated, hidden and disposed, leaving the root
        // with no components.
        assertTrue(out, out.indexOf("XLET deactivated") >= 0 && out.indexOf("XLET visible false") >= 0);
        assertEquals(0, root.getComponentCount());

        BDJTestSupport.cmd("9 1280 720 16 9");
        long end = System.currentTimeMillis() + 5000;
        HGraphicsConfiguration c;
        // The configuration changes asynchronously. The loop polls for up to 5 seconds until the
        // width is 1280. On timeout c holds the last configuration read, and the next assertion
        // reports it.
        while (1280 != (c = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration())
            .getPixelResolution().width && System.currentTimeMillis() < end)
            Thread.sleep(20);
        assertEquals(new Dimension(1280, 720), c.getPixelResolution());
    }

    /** A scene moving off another (title 2) has the root repaint the area it left: the other keeps its pixels. */
    @Test
    public void scenesMovedRepaintWhatIsBeneath() throws Exception
    {
        assertEquals(0, BDJTestSupport.cmd("5 2 0 Dialog 0"));
        assertTrue(BDJTestSupport.waitFor("XLET A shown", 5000) && BDJTestSupport.waitFor("XLET B ready", 5000));
        // Repeating the move four times checks that the repaint holds on every move, not only the
        // first.
        for (int i = 0; i < 4; i++)
        {
            BDJTestSupport.cmd("7 1"); // B full screen, in front of A
            Thread.sleep(300);
            BDJTestSupport.cmd("7 2"); // B to the right half
            Thread.sleep(700);
            BufferedImage shot = new Robot().createScreenCapture(new Rectangle(0, 0, 1280, 720));
            assertEquals("run " + i, 0xff0000, shot.getRGB(100, 100) & 0xffffff); // A
            // Black where B used to be shows that the root repainted what lies beneath instead of
            // leaving B's green.
            assertEquals("run " + i, 0x000000, shot.getRGB(400, 400) & 0xffffff); // left by B
            assertEquals("run " + i, 0x00ff00, shot.getRGB(1200, 100) & 0xffffff); // B
        }
    }

    /** A client taking the video device from another makes the other's notifyRelease run. */
    @Test
    public void videoDeviceTakenFromClient()
    {
        // Reserving twice for the same client succeeds without a release notice. A second client
        // then takes the device, and the first gets exactly one notifyRelease. releaseDevice
        // clears the client without notifying the second.
        HVideoDevice dev = HScreen.getDefaultHScreen().getDefaultHVideoDevice();
        Client first = new Client();
        Client second = new Client();
        assertTrue(dev.reserveDevice(first));
        assertTrue(dev.reserveDevice(first));
        assertEquals(0, first.m_Released);
        assertTrue(dev.reserveDevice(second));
        assertEquals(1, first.m_Released);
        assertSame(second, dev.getClient());
        dev.releaseDevice();
        assertNull(dev.getClient());
        assertEquals(0, second.m_Released);
    }

    /**
     * Counts notifyRelease calls, agrees to every requestRelease by returning true, and does
     * nothing on release.
     */
    static class Client implements ResourceClient
    {
        int m_Released;

        public boolean requestRelease(ResourceProxy p, Object data)
        {
            return true;
        }

        public void release(ResourceProxy p)
        {
        }

        public void notifyRelease(ResourceProxy p)
        {
            m_Released++;
        }
    }
}
