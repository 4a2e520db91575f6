package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;

import java.awt.BDRootScene;
import java.awt.Container;
import java.awt.Dimension;
import java.util.Hashtable;

/** Gives each application its one scene on the root scene. */
public class HSceneFactory
{
    private static final HSceneFactory s_Instance = new HSceneFactory();

    /** MainXletContext -> its HScene */
    private Hashtable m_Scenes = new Hashtable();

    private HSceneFactory()
    {
    }

    public static HSceneFactory getInstance()
    {
        return s_Instance;
    }

    /** The calling application's scene, sized to the current graphics configuration; null off an application. */
    public synchronized HScene getDefaultHScene()
    {
        MainXletContext context = MainXletContext.getCurrentContext();
        if (null == context)
            return null;
        HScene scene = (HScene) m_Scenes.get(context);
        if (null == scene)
        {
            scene = new HScene();
            Dimension d = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration().getPixelResolution();
            scene.setBounds(0, 0, d.width, d.height);
            BDRootScene.getInstance().add(scene);
            m_Scenes.put(context, scene);
        }
        return scene;
    }

    public synchronized void dispose(HScene scene)
    {
        MainXletContext context = scene.getHSceneXletContext();
        if (null != context && m_Scenes.get(context) == scene)
            m_Scenes.remove(context);
        Container parent = scene.getParent();
        scene.disposeImp();
        if (null != parent)
            parent.remove(scene);
    }

    /** Disposes the scene an ended application left on the root scene. */
    public synchronized void disposeScene(MainXletContext context)
    {
        HScene scene = (HScene) m_Scenes.get(context);
        if (null != scene)
            dispose(scene);
    }
}
