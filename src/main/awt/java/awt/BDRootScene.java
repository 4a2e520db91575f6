/*
 * Keeps one undecorated window at the origin as the graphics plane, with a black background and no
 * layout manager, made only when first needed. create builds and shows it once, sized from the
 * current HScreen configuration. getInstance returns it, or null before create and after destroy.
 * destroy disposes it, so a later create starts afresh. updateConfiguration resizes it to a new
 * resolution, and bringToFront moves one child scene to z-order 0 and repaints only that scene's
 * bounds.
 */
package java.awt;

import com.cl.bdj.util.BDJTrace;

import org.havi.ui.HScene;
import org.havi.ui.HScreen;

/**
 * The graphics plane: one undecorated window holding every application's HScene, child index 0 in
 * front, sized to the graphics configuration.
 */
public class BDRootScene extends Frame
{
    private static BDRootScene s_Instance;

    private BDRootScene()
    {
        super("BD-J");
        setUndecorated(true);
        setLayout(null);
        setBackground(Color.black);
        setLocation(0, 0);
    }

    public static synchronized void create()
    {
        if (null != s_Instance)
            return;
        s_Instance = new BDRootScene();
        s_Instance.setSize(s_Instance.getPreferredSize());
        s_Instance.setVisible(true);
    }

    public static synchronized BDRootScene getInstance()
    {
        return s_Instance;
    }

    public static synchronized void destroy()
    {
        if (null == s_Instance)
            return;
        s_Instance.dispose();
        s_Instance = null;
    }

    /** The current graphics configuration's pixel resolution. */
    public Dimension getPreferredSize()
    {
        return HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution();
    }

    public void updateConfiguration(int title)
    {
        Dimension d = getPreferredSize();
        BDJTrace.info("root scene " + d.width + "x" + d.height + " for title " + title);
        setSize(d);
        validate();
        repaint();
    }

    public void bringToFront(HScene scene)
    {
        // A scene that is not a direct child of this window is ignored, since setComponentZOrder
        // rejects a component held by another container.
        if (scene.getParent() != this)
            return;
        setComponentZOrder(scene, 0);
        Rectangle r = scene.getBounds();
        repaint(r.x, r.y, r.width, r.height);
    }
}
