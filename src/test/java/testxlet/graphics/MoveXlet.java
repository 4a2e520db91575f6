/*
 * Shows a coloured default scene whose placement depends on the application id read through the
 * context saved in initXlet. Application 2 places its scene once; any other id places it from disc
 * status events.
 */
package testxlet.graphics;

import java.awt.Color;
import java.awt.Dimension;

import javax.tv.xlet.Xlet;
import javax.tv.xlet.XletContext;

import org.bluray.ti.DiscManager;
import org.bluray.ti.DiscStatusEvent;
import org.bluray.ti.DiscStatusListener;
import org.havi.ui.HScene;
import org.havi.ui.HSceneFactory;

/** Application 2: a red 200x200 scene at the top left. Application 3: a green scene, full screen on disc status 1, the right half on 2. */
public class MoveXlet implements Xlet
{
    private XletContext m_Context;

    public void initXlet(XletContext ctx)
    {
        m_Context = ctx;
    }

    public void startXlet()
    {
        final HScene scene = HSceneFactory.getInstance().getDefaultHScene();
        scene.setBackgroundMode(HScene.BACKGROUND_FILL);
        if ("2".equals(m_Context.getXletProperty("dvb.app.id")))
        {
            scene.setBackground(Color.red);
            scene.setBounds(0, 0, 200, 200);
            scene.show();
            System.out.println("XLET A shown");
            return;
        }
        scene.setBackground(Color.green);
        DiscManager.getDiscManager().addDiscStatusEventListener(new DiscStatusListener()
        {
            public void receiveDiscStatus(DiscStatusEvent e)
            {
                // Bounds come from the parent's size at each event: for a 1920x1080 parent, status
                // 1 gives 0,0,1920,1080 and any other status 960,0,960,1080.
                Dimension d = scene.getParent().getSize();
                // Only status 1 calls show, so a scene that never received status 1 is moved but
                // stays hidden.
                if (1 == e.getEventType())
                {
                    scene.setBounds(0, 0, d.width, d.height);
                    scene.show();
                }
                else
                    scene.setBounds(d.width / 2, 0, d.width / 2, d.height);
            }
        });
        System.out.println("XLET B ready");
    }

    public void pauseXlet()
    {
    }

    public void destroyXlet(boolean unconditional)
    {
    }
}
