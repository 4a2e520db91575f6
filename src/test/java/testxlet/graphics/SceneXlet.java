/*
 * Stacks two overlapping boxes in the default scene and prints the child order after each HAVi
 * stacking call. On pause it deactivates and disposes the scene, printing its visibility and
 * whether it still has a parent. pauseXlet uses the scene stored by startXlet, so it needs
 * startXlet to have run first.
 */
package testxlet.graphics;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/** A blue-filled scene with red A and green B overlapping; pausing it deactivates and disposes the scene. */
public class SceneXlet implements Xlet
{
    private HScene m_Scene;

    public void initXlet(XletContext ctx)
    {
    }

    public void startXlet()
    {
        m_Scene = HSceneFactory.getInstance().getDefaultHScene();
        m_Scene.setBackgroundMode(HScene.BACKGROUND_FILL);
        m_Scene.setBackground(Color.blue);
        // A covers 100 to 300 and B covers 200 to 400 on both axes, so they overlap in the square
        // from 200 to 300.
        Box a = new Box("A", Color.red, 100);
        Box b = new Box("B", Color.green, 200);
        m_Scene.add(a);
        m_Scene.add(b);
        m_Scene.push(a);
        order("push");
        m_Scene.popToFront(a);
        order("popToFront");
        m_Scene.addBefore(b, a);
        order("addBefore");
        m_Scene.addWindowListener(new WindowAdapter()
        {
            public void windowDeactivated(WindowEvent e)
            {
                System.out.println("XLET deactivated");
            }
        });
        m_Scene.show();
        System.out.println("XLET shown " + m_Scene.getBounds());
    }

    private void order(String op)
    {
        // Names print in container index order; in AWT, index 0 is drawn on top, so the list runs
        // front to back.
        Component[] c = m_Scene.getComponents();
        StringBuffer sb = new StringBuffer("XLET " + op + ":");
        for (int i = 0; i < c.length; i++)
            sb.append(' ').append(c[i].getName());
        System.out.println(sb);
    }

    public void pauseXlet()
    {
        // The order of calls shapes the output: visibility is read after setActive(false), and the
        // parent after dispose.
        m_Scene.setActive(false);
        System.out.println("XLET visible " + m_Scene.isVisible());
        m_Scene.dispose();
        System.out.println("XLET disposed " + (null == m_Scene.getParent()));
    }

    public void destroyXlet(boolean unconditional)
    {
    }

    static class Box extends Component
    {
        private Color m_Color;

        Box(String name, Color color, int xy)
        {
            setName(name);
            m_Color = color;
            setBounds(xy, xy, 200, 200);
        }

        public void paint(Graphics g)
        {
            // Fills its whole bounds in its own colour; the name set in the constructor is what
            // order prints.
            g.setColor(m_Color);
            g.fillRect(0, 0, getWidth(), getHeight());
        }
    }
}
