/*
 * Builds a key-filtered default scene holding one HActionable button and prints every key, mouse,
 * action and disc status event it receives. F1 reaches the button through the scene shortcut. Any
 * key the scene handles moves focus to the button, after which the button's own key listener
 * prints as well.
 */
package testxlet.events;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;
import org.havi.ui.HActionable;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HEventGroup;

/** Keys 10 and 112 in its scene's group, 112 a shortcut; a key at the scene adds a mouse listener and focuses the button. */
public class InputXlet implements Xlet
{
    public void initXlet(XletContext ctx)
    {
        // Registered in initXlet, so disc status lines can print before startXlet builds the
        // scene.
        DiscManager.getDiscManager().addDiscStatusEventListener(new DiscStatusListener()
        {
            public void receiveDiscStatus(DiscStatusEvent e)
            {
                System.out.println("XLET disc status " + e.getEventType());
            }
        });
    }

    public void startXlet()
    {
        final HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        HEventGroup group = new HEventGroup();
        group.addKey(KeyEvent.VK_ENTER);
        group.addKey(KeyEvent.VK_F1);
        // The scene receives only the keys in this group.
        scene.setKeyEvents(group);
        final Button b = new Button();
        b.setBounds(100, 100, 50, 50);
        scene.add(b);
        scene.addShortcut(KeyEvent.VK_F1, b);
        b.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                System.out.println("XLET button key " + e.getKeyCode());
            }
        });
        scene.addKeyListener(new KeyAdapter()
        {
            public void keyPressed(KeyEvent e)
            {
                // The thread group name shows which group delivers the key events.
                System.out.println("XLET key " + e.getKeyCode() + " in " + Thread.currentThread().getThreadGroup().getName());
                b.requestFocus();
                // Each key press adds one more listener, so after three key presses a single mouse
                // move prints three lines.
                scene.addMouseMotionListener(new MouseMotionAdapter()
                {
                    public void mouseMoved(MouseEvent m)
                    {
                        System.out.println("XLET mouse " + m.getX() + " " + m.getY());
                    }
                });
            }
        });
        scene.setVisible(true);
        // The scene takes focus first, so the first key reaches the scene's listener rather than
        // the button's.
        scene.requestFocus();
        System.out.println("XLET started");
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }

    /**
     * processHActionEvent prints the command the event carries, and getActionCommand always
     * returns "fire".
     */
    static class Button extends Component implements HActionable
    {
        public String getActionCommand()
        {
            return "fire";
        }

        public void processHActionEvent(HActionEvent e)
        {
            System.out.println("XLET action " + e.getActionCommand());
        }
    }
}
