package com.cl.bdj.event;

import java.awt.AWTEvent;
import java.awt.BDRootScene;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.InvocationEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import org.havi.ui.HActionable;
import org.havi.ui.HScene;
import org.havi.ui.event.HActionEvent;
import org.havi.ui.event.HEventGroup;

import sun.awt.SunToolkit;

/**
 * Turns the player's key and mouse messages (command 11) into AWT events for the focused scene: the
 * front-most visible HScene of the root scene. Events are dispatched on the event thread of the target's
 * AWT context, that is of the application that made it, so its listeners run in its thread group.
 */
public final class EventManager
{
    private static final EventManager m_Instance = new EventManager();

    private EventManager()
    {
    }

    public static EventManager getInstance()
    {
        return m_Instance;
    }

    /**
     * Returns 0 when the message was delivered, -1 when nothing takes it. param is the Java key code
     * of a key message; x, y are the root scene coordinates of a mouse message; str is not used.
     */
    public int sendMessageHelper(String msg, String param, String str, int x, int y)
    {
        HScene scene = getFocusedScene();
        if (null == scene)
            return -1;
        if (msg.equals("KEY PRESSED"))
            return sendKey(scene, KeyEvent.KEY_PRESSED, Integer.parseInt(param));
        if (msg.equals("KEY RELEASED"))
            return sendKey(scene, KeyEvent.KEY_RELEASED, Integer.parseInt(param));
        if (msg.equals("MOUSE MOVE"))
            return sendMouse(scene, MouseEvent.MOUSE_MOVED, x, y);
        if (msg.equals("MOUSE PRESSED"))
            return sendMouse(scene, MouseEvent.MOUSE_PRESSED, x, y);
        if (msg.equals("MOUSE RELEASED"))
            return sendMouse(scene, MouseEvent.MOUSE_RELEASED, x, y);
        return -1;
    }

    private static HScene getFocusedScene()
    {
        Container root = BDRootScene.getInstance();
        if (null == root)
            return null;
        // Child 0 is the front-most.
        Component[] c = root.getComponents();
        for (int i = 0; i < c.length; i++)
        {
            if (c[i] instanceof HScene && c[i].isVisible())
                return (HScene)c[i];
        }
        return null;
    }

    private static int sendKey(final HScene scene, final int id, final int keyCode)
    {
        // A scene gets only the keys of its event group.
        HEventGroup group = scene.getKeyEvents();
        if (null == group || !group.containsKey(keyCode))
            return -1;

        if (scene.isEnableShortcuts())
        {
            final HActionable action = scene.getShortcutComponent(keyCode);
            if (null != action)
            {
                // The shortcut takes the key: a press fires the action, a release is swallowed.
                if (KeyEvent.KEY_PRESSED == id)
                {
                    deliver(scene, new Runnable()
                    {
                        public void run()
                        {
                            action.processHActionEvent(new HActionEvent(action, ActionEvent.ACTION_PERFORMED,
                                    action.getActionCommand()));
                        }
                    });
                }
                return 0;
            }
        }

        // The focus owner is known only within the application's AWT context: look it up on its event thread.
        deliver(scene, new Runnable()
        {
            public void run()
            {
                Component target = scene.getFocusOwner();
                if (null == target)
                    target = scene;
                target.dispatchEvent(new KeyEvent(target, id, System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED));
            }
        });
        return 0;
    }

    private static int sendMouse(HScene scene, int id, int x, int y)
    {
        boolean motion = MouseEvent.MOUSE_MOVED == id;
        int sx = x - scene.getX();
        int sy = y - scene.getY();
        Component target = findListener(scene, sx, sy, motion);
        if (null == target)
            return -1;
        for (Component c = target; c != scene; c = c.getParent())
        {
            sx -= c.getX();
            sy -= c.getY();
        }
        int button = motion ? MouseEvent.NOBUTTON : MouseEvent.BUTTON1;
        int modifiers = MouseEvent.MOUSE_PRESSED == id ? InputEvent.BUTTON1_DOWN_MASK : 0;
        dispatch(target, new MouseEvent(target, id, System.currentTimeMillis(), modifiers, sx, sy,
                motion ? 0 : 1, false, button));
        return 0;
    }

    /**
     * The deepest visible component under (x, y) (in c's coordinates) that listens for the event, as
     * AWT picks the target of a mouse event; null when none does.
     */
    private static Component findListener(Component c, int x, int y, boolean motion)
    {
        if (!c.isVisible() || !c.contains(x, y))
            return null;
        if (c instanceof Container)
        {
            Component[] children = ((Container)c).getComponents();
            for (int i = 0; i < children.length; i++)
            {
                Component found = findListener(children[i], x - children[i].getX(), y - children[i].getY(), motion);
                if (null != found)
                    return found;
            }
        }
        if (motion ? c.getMouseMotionListeners().length > 0 : c.getMouseListeners().length > 0)
            return c;
        return null;
    }

    private static void dispatch(final Component target, final AWTEvent event)
    {
        deliver(target, new Runnable()
        {
            public void run()
            {
                target.dispatchEvent(event);
            }
        });
    }

    private static void deliver(Component target, Runnable r)
    {
        SunToolkit.postEvent(SunToolkit.targetToAppContext(target), new InvocationEvent(target, r));
    }
}
