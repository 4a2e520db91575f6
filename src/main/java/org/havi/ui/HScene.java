/*
 * Implements a full-screen layer container on top of AWT's Container that draws an optional solid
 * background and background image behind its children, keeps a table of shortcut key codes mapped
 * to actionable components, and carries the key event group the scene asks for. Stacking changes
 * go through a shared ordering helper. Drawing goes through paint, which decides between a full
 * clear and a partial one using a marker that repaint sets. Window activation events show or hide
 * the scene and reach listeners chained through HEventMulticaster. An inner component listener
 * asks the root scene to repaint any area the scene leaves when it moves, resizes or hides, and
 * disposeImp tears the scene down and nulls its state.
 */
package org.havi.ui;

import com.cl.bdj.appmanager.MainXletContext;
import com.cl.bdj.ui.helper.HComponentOrderingHelper;

import java.awt.AlphaComposite;
import java.awt.BDRootScene;
import java.awt.Color;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.lang.reflect.Method;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.Enumeration;
import java.util.Hashtable;

import org.dvb.ui.DVBBufferedImage;
import org.havi.ui.event.HEventGroup;
import org.havi.ui.event.HKeyCapabilities;
import org.havi.ui.event.HRcCapabilities;

public class HScene extends Container implements HComponentOrdering
{
  /**
   * Filled once in the static initializer with the reflective handles for getSupported. The
   * constructor invokes them with a null receiver to read the supported remote-control and key
   * codes.
   */
  private static Method m_HRcGetSupported;
  private static Method m_HKeyGetSupported;
  public static final int BACKGROUND_FILL = 1;
  public static final int IMAGE_CENTER = 2;
  public static final int IMAGE_NONE = 0;
  public static final int IMAGE_STRETCH = 1;
  public static final int IMAGE_TILE = 3;
  public static final int NO_BACKGROUND_FILL = 0;
  private static final long serialVersionUID = 6001842399993814273L;

  private Image m_backgroundImage;
  private int m_backgroundMode;
  private HComponentOrderingHelper m_componentOrderingHelper;
  private HEventGroup m_eventGroup;
  private boolean m_isActive;

  private int m_renderMode;

  /**
   * Set by both repaint overloads to the scene's bounds and consumed by paint. A non-null value
   * means a whole-scene repaint was asked for.
   */
  private Rectangle m_repaintWholeHScene = null;
  private Hashtable m_shortcuts;

  private boolean m_shortCutsEnabled;
  private WindowListener m_windowListener;
  /**
   * Captures the xlet context that is current while the scene is built, so getHSceneXletContext
   * reports the creating context later.
   */
  private MainXletContext m_xletContext = MainXletContext.getCurrentContext();
  private BDJComponentListener m_BDJComponentListener;

  protected HScene()
  {
    this.m_componentOrderingHelper = new HComponentOrderingHelper(this);
    this.m_shortcuts = new Hashtable();

    setLayout(null);
    setVisible(false);

    this.m_backgroundImage = null;
    this.m_backgroundMode = NO_BACKGROUND_FILL;
    this.m_renderMode = IMAGE_NONE;
    this.m_shortCutsEnabled = true;
    this.m_isActive = true;

    // The default event group holds every code reported by both capability classes, first the
    // remote-control codes and then the key codes.
    this.m_eventGroup = new HEventGroup();
    int[] supportedHRcKey = null;
    int[] supportedHKey = null;
    try {
      supportedHRcKey = (int[])m_HRcGetSupported.invoke(null, null);
      supportedHKey = (int[])m_HKeyGetSupported.invoke(null, null);
    } catch(Exception e) {
      e.printStackTrace();
    }
    for (int i=0; i<supportedHRcKey.length; i++) {
      this.m_eventGroup.addKey(supportedHRcKey[i]);
    }
    for (int i=0; i<supportedHKey.length; i++) {
      this.m_eventGroup.addKey(supportedHKey[i]);
    }

    // A fully transparent background. Drawn with the Src composite in paint, it clears pixels
    // instead of blending over them.
    setBackground(new Color(0, 0, 0, 0));

    // The listener starts from the bounds at construction time, so its first repaint covers that
    // original area.
    m_BDJComponentListener = new BDJComponentListener(getBounds());
    addComponentListener(m_BDJComponentListener);
  }

  protected void finalize() throws Throwable {
      try {
          if(m_BDJComponentListener != null)
              removeComponentListener(m_BDJComponentListener);
      } finally {
          m_BDJComponentListener = null;
          super.finalize();
      }
  }

  public Component add(Component comp)
  {
    return super.add(comp);
  }

  public Component addAfter(Component component, Component front)
  {
    return this.m_componentOrderingHelper.addAfter(component, front);
  }

  public Component addBefore(Component component, Component behind)
  {
    return this.m_componentOrderingHelper.addBefore(component, behind);
  }

  /**
   * A key code of 0 is rejected because getShortcutKeycode uses 0 to mean "no shortcut". A
   * component keeps at most one key. For example, if A is on key 10, addShortcut(20, A) removes
   * key 10 and then maps 20 to A, replacing any component already on 20.
   */
  public boolean addShortcut(int keyCode, HActionable comp) {
    if (keyCode == 0)
    {
      return false;
    }

    int myKeyCode = getShortcutKeycode(comp);
    if (myKeyCode != 0)
    {
      removeShortcut(myKeyCode);
    }

    Integer key = new Integer(keyCode);
    if (m_shortcuts.containsKey(key))
    {
      m_shortcuts.remove(key);
    }
    m_shortcuts.put(key, comp);

    return true;
  }

  public void addWindowListener(WindowListener wl)
  {
    this.m_windowListener = HEventMulticaster.add(this.m_windowListener, wl);
  }

  public synchronized void dispose()
  {
    if (null != MainXletContext.getCurrentContext())
      HSceneFactory.getInstance().dispose(this);
  }

  public void enableShortcuts(boolean enable)
  {
    this.m_shortCutsEnabled = enable;
  }

  /**
   * Walks the key set twice, once to size the array and once to fill it. Integer.hashCode returns
   * the wrapped int, so each entry is the original key code, in hashtable order.
   */
  public int[] getAllShortcutKeycodes()
  {
    Enumeration en = this.m_shortcuts.keys();
    int codes = 0;
    while (en.hasMoreElements())
    {
      en.nextElement();
      codes++;
    }
    int[] keyCodes = new int[codes];
    en = this.m_shortcuts.keys();
    codes = 0;
    while (en.hasMoreElements())
    {
      Integer key = (Integer)en.nextElement();
      keyCodes[(codes++)] = key.hashCode();
    }
    return keyCodes;
  }

  public Image getBackgroundImage()
  {
    return this.m_backgroundImage;
  }

  public int getBackgroundMode() {
    return this.m_backgroundMode;
  }

  /**
   * Checks only the direct children and returns the first one reporting focus. It returns null
   * when none has focus.
   */
  public Component getFocusOwner() {
    Component[] c = getComponents();
    for (int i = 0; i < c.length; i++) {
      if (c[i].hasFocus()) {
        return c[i];
      }
    }
    return null;
  }

  public HEventGroup getKeyEvents() {
    return this.m_eventGroup;
  }

  /**
   * Normalises pixel bounds by the current resolution, or by 1920x1080 when no configuration is
   * available. For example, at 1920x1080, (960, 540, 480, 270) becomes (0.5, 0.5, 0.25, 0.25).
   */
  public HScreenRectangle getPixelCoordinatesHScreenRectangle(Rectangle r)
  {
    HGraphicsConfiguration hgc = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
    Dimension pixelResolution = null;
    if (null == hgc)//no current configuration: assume full HD
      pixelResolution = new Dimension(1920, 1080);
    else {
      pixelResolution = hgc.getPixelResolution();
    }
    return new HScreenRectangle((float) r.x / pixelResolution.width, (float) r.y / pixelResolution.height, (float) r.width / pixelResolution.width, (float) r.height / pixelResolution.height);
  }

  public int getRenderMode()
  {
    return this.m_renderMode;
  }

  /**
   * The graphics configuration is only PREFERRED. Location and size are REQUIRED in both pixel and
   * normalised screen units, and the normalised units come from
   * getPixelCoordinatesHScreenRectangle.
   */
  public HSceneTemplate getSceneTemplate() {
    HSceneTemplate st = new HSceneTemplate();

    HGraphicsConfiguration hgc = HScreen.getDefaultHScreen().getDefaultHGraphicsDevice().getCurrentConfiguration();
    st.setPreference(HSceneTemplate.GRAPHICS_CONFIGURATION, hgc, HSceneTemplate.PREFERRED);

    Rectangle rect = getBounds();
    st.setPreference(HSceneTemplate.SCENE_PIXEL_LOCATION, new Point(rect.x, rect.y), HSceneTemplate.REQUIRED);
    st.setPreference(HSceneTemplate.SCENE_PIXEL_DIMENSION, new Dimension(rect.width, rect.height), HSceneTemplate.REQUIRED);
    HScreenRectangle srect = getPixelCoordinatesHScreenRectangle(rect);
    st.setPreference(HSceneTemplate.SCENE_SCREEN_LOCATION, new HScreenPoint(srect.x, srect.y), HSceneTemplate.REQUIRED);
    st.setPreference(HSceneTemplate.SCENE_SCREEN_DIMENSION, new HScreenDimension(srect.width, srect.height), HSceneTemplate.REQUIRED);

    return st;
  }

  public HActionable getShortcutComponent(int keyCode) {
    Integer key = new Integer(keyCode);
    if (this.m_shortcuts.containsKey(key))
    {
      return (HActionable)this.m_shortcuts.get(key);
    }
    return null;
  }

  /**
   * Hashtable.contains tests values, so the key scan runs only when comp is mapped. The method
   * returns 0 when comp has no shortcut.
   */
  public int getShortcutKeycode(HActionable comp) {
    if (this.m_shortcuts.contains(comp)) {
      Enumeration en = this.m_shortcuts.keys();
      while (en.hasMoreElements()) {
        Integer key = (Integer)en.nextElement();
        if (comp.equals(this.m_shortcuts.get(key)))
        {
          return key.hashCode();
        }
      }
    }
    return 0;
  }

  public boolean isDoubleBuffered()
  {
    return true;
  }

  public boolean isEnableShortcuts() {
    return this.m_shortCutsEnabled;
  }

  /**
   * In BACKGROUND_FILL mode opacity depends only on the background alpha. Otherwise the image must
   * be loaded with known size, be fully opaque, and in IMAGE_CENTER mode also be at least the
   * scene's size. For example, a 1280x720 image centred on a 1920x1080 scene is never opaque.
   * IMAGE_NONE always yields false.
   */
  public boolean isOpaque()
  {
    if (getBackgroundMode() == BACKGROUND_FILL)
      return getBackground().getAlpha() == 255;
    else
      waitBackgroundImageReady();
      if (m_backgroundImage == null)
          return false;
      if( m_backgroundImage.getWidth(null) == -1 || 
          m_backgroundImage.getHeight(null) == -1 )
          return false;
      
      
      switch (getRenderMode())
      {
      case IMAGE_STRETCH:
        if ((this.m_backgroundImage != null) && (isBackgroundImageOpaque()))
          return true;
        break;
      case IMAGE_CENTER:
        if ((this.m_backgroundImage != null) && (this.m_backgroundImage.getWidth(null) >= getWidth()) && (this.m_backgroundImage.getHeight(null) >= getHeight()) && (isBackgroundImageOpaque()))
          return true;
        break;
      case IMAGE_TILE:
        if ((this.m_backgroundImage != null) && (isBackgroundImageOpaque()))
          return true;
        break;
      case IMAGE_NONE:
      }
      return false;
  }

  /**
   * The background and image are drawn with the Src composite, then the old composite is restored
   * so that super.paint blends the children normally.
   */
  public void paint(Graphics g)
  {
    try {
        Component[] components = getComponents();
        Graphics2D g2 = (Graphics2D)g;
        /** background is drawn with Src composite, restored before painting children */
        Composite oldComposite = g2.getComposite();
        g2.setComposite(AlphaComposite.Src);
    
        boolean isRepaintWholeHScene = false;
        // A whole-scene repaint counts only when the clip equals the part of the scene inside the
        // parent, moved to the origin. Smaller clips take the partial path.
        if(null != m_repaintWholeHScene) {
            Container parent = this.getParent();
            if(null == parent)
                return;
            Rectangle wholeRectAfterClip = parent.getBounds().intersection(m_repaintWholeHScene);
            wholeRectAfterClip.setLocation(0, 0);
            if(wholeRectAfterClip.equals(g.getClipBounds()))
                isRepaintWholeHScene = true;
        }
        
        if(isRepaintWholeHScene) {
            /** clear after use */
            m_repaintWholeHScene = null;
            switch (getBackgroundMode())
            {
            // With no background fill, a full repaint still writes the background colour,
            // transparent by default, over each child's bounds. This clears what the children drew
            // before they repaint.
            case NO_BACKGROUND_FILL:
              g.setColor(getBackground());
              for (int i = 0; i < components.length; i++) {
                Rectangle bound = components[i].getBounds();
                g.fillRect(bound.x, bound.y, bound.width, bound.height);
              }
              break;
            case BACKGROUND_FILL:
              g.setColor(getBackground());
              g.fillRect(0, 0, getWidth(), getHeight());
            default:
                break;
            }
        } else {
            // A partial repaint skips the per-child clearing and fills only in BACKGROUND_FILL
            // mode.
            switch (getBackgroundMode()) {
            case BACKGROUND_FILL:
              g.setColor(getBackground());
              g.fillRect(0, 0, getWidth(), getHeight());
            default:
                break;
            }
        }
    
        drawBackgroundImage(g);
        g2.setComposite(oldComposite);
        
        super.paint(g);
    } catch (Exception e) {
        e.printStackTrace();
    }
  }

  public boolean pop(Component component)
  {
    return this.m_componentOrderingHelper.pop(component);
  }

  public boolean popInFrontOf(Component move, Component behind)
  {
    return this.m_componentOrderingHelper.popInFrontOf(move, behind);
  }

  public boolean popToFront(Component component)
  {
    return this.m_componentOrderingHelper.popToFront(component);
  }

  public boolean push(Component component)
  {
    return this.m_componentOrderingHelper.push(component);
  }

  public boolean pushBehind(Component move, Component front)
  {
    return this.m_componentOrderingHelper.pushBehind(move, front);
  }

  public boolean pushToBack(Component component)
  {
    return this.m_componentOrderingHelper.pushToBack(component);
  }

  public void remove(Component comp)
  {
    super.remove(comp);
  }

  public void removeShortcut(int keyCode) {
    Integer key = new Integer(keyCode);
    if (this.m_shortcuts.containsKey(key))
    {
      this.m_shortcuts.remove(key);
    }
  }

  public void removeWindowListener(WindowListener wl) {
    this.m_windowListener = HEventMulticaster.remove(this.m_windowListener, wl);
  }

  /**
   * Marks the next paint as a whole-scene repaint, which lets NO_BACKGROUND_FILL mode clear the
   * child areas.
   */
  public void repaint()
  {
    this.m_repaintWholeHScene = this.getBounds();
    super.repaint();
  }

  public void repaint(long tm) {
      this.m_repaintWholeHScene = this.getBounds();
      super.repaint(tm);
  }
  
  /**
   * Does nothing when the scene is inactive, hidden or already focused. Otherwise it raises the
   * scene in the root scene before asking for focus.
   */
  public void requestFocus()
  {
    if ((this.m_isActive) && (isVisible()) && (!hasFocus()))
    {
      BDRootScene.getInstance().bringToFront(this);
      super.requestFocus();
    }
  }

  /**
   * Only a change from active to inactive fires WINDOW_DEACTIVATED, which hides the scene and
   * notifies listeners. Reactivating only sets the flag.
   */
  public void setActive(boolean focus) {
    if ((this.m_isActive) && (!focus))
    {
      processWindowEvent(new WindowEvent(BDRootScene.getInstance(), WindowEvent.WINDOW_DEACTIVATED));
    }
    this.m_isActive = focus;
  }

  public void setBackgroundImage(Image image)
  {
    this.m_backgroundImage = image;
  }

  public void setBackgroundMode(int mode) {
    // Only NO_BACKGROUND_FILL and BACKGROUND_FILL are accepted.
    if ((mode != NO_BACKGROUND_FILL) && (mode != BACKGROUND_FILL))
    {
      throw new IllegalArgumentException();
    }
    this.m_backgroundMode = mode;
  }

  /**
   * Equal bounds skip the call to super.setBounds completely.
   */
  public void setBounds(int x, int y, int w, int h)
  {
    if (getBounds().equals(new Rectangle(x, y, w, h))) {
      return;
    }
    super.setBounds(x, y, w, h);
  }

  public void setKeyEvents(HEventGroup keyCodes)
  {
    this.m_eventGroup = keyCodes;
  }

  /**
   * Accepts 0 to 3, for example setRenderMode(4) returns false and keeps the current mode.
   */
  public boolean setRenderMode(int mode)
  {
    // Values outside IMAGE_NONE to IMAGE_TILE leave the mode unchanged and return false instead of
    // throwing.
    if ((mode != IMAGE_NONE) && (mode != IMAGE_STRETCH) && (mode != IMAGE_CENTER) && (mode != IMAGE_TILE))
    {
      return false;
    }
    this.m_renderMode = mode;
    return true;
  }

  public void setVisible(boolean visible)
  {
    // Returns early when the state already matches, so show and setVisible can call each other
    // without repeating work.
    if (visible == isVisible()) {
      return;
    }
    if (visible) super.show(); else super.hide(); // JDK 17 setVisible calls show(): avoid the loop
  }

  /**
   * Raises the scene in the root scene each time, even when it was already visible.
   */
  public void show()
  {
    setVisible(true);
    BDRootScene.getInstance().bringToFront(this);
  }

  public String toString()
  {
    return getClass().getName() + "[bounds=" + getBounds() + ", visible=" + isVisible() + ", displayable=" + isDisplayable() + "]";
  }

  /**
   * Stops when the image's size is still unknown (-1) after production is started. IMAGE_CENTER
   * may give negative offsets. For example, a 1280x720 image on a 1920x1080 scene lands at (320,
   * 180). IMAGE_TILE steps by the image size, so an image 500 wide is drawn at x = 0, 500, 1000
   * and 1500 on a 1920-wide scene.
   */
  private void drawBackgroundImage(Graphics g)
  {
    if (this.m_backgroundImage == null) {
        return;
    }
    /** make sure the image size is known before drawing */
    waitBackgroundImageReady();
    
    int imgw = this.m_backgroundImage.getWidth(null);
    int imgh = this.m_backgroundImage.getHeight(null);
    
    if(    imgw == -1
        || imgh == -1)
        return;
    
    switch (getRenderMode())
    {
    case IMAGE_STRETCH:
      g.drawImage(this.m_backgroundImage, 0, 0, getWidth(), getHeight(), 0, 0, imgw, imgh, null);
      break;
    case IMAGE_CENTER:
    {
      int x = (getWidth() - imgw) / 2;
      int y = (getHeight() - imgh) / 2;
      g.drawImage(this.m_backgroundImage, x, y, null);
      break;
    }
    case IMAGE_TILE:
      for (int x = 0; x < getWidth(); x += imgw) {
        for (int y = 0; y < getHeight(); y += imgh) {
          g.drawImage(this.m_backgroundImage, x, y, null);
        }
      }
    }
  }

  private boolean isBackgroundImageOpaque() {
    // Renders the image into a buffer of the same size so that its ARGB values can be read
    // whatever the source format.
    DVBBufferedImage buffer = new DVBBufferedImage(this.m_backgroundImage.getWidth(null), this.m_backgroundImage.getHeight(null));

    Graphics g = buffer.getGraphics();
    g.drawImage(this.m_backgroundImage, 0, 0, null);
    g.dispose();

    int[] rgb = new int[buffer.getHeight() * buffer.getWidth()];
    buffer.getRGB(0, 0, buffer.getWidth(), buffer.getHeight(), rgb, 0, buffer.getWidth());

    for (int i = 0; i < rgb.length; i++) {
      int c = rgb[i];
      // Every pixel must have alpha 255. The check copies the whole image, e.g. 1920x1080 needs
      // about two million ints (8 MB), and runs on every isOpaque call.
      if ((c & 0xFF000000) != 0xFF000000) {
        return false;
      }
    }

    return true;
  }
  
  /**
   * Starts production with a consumer that ignores every callback. Afterwards, callers still check
   * for -1 sizes because this method returns without confirming that loading finished.
   */
  private void waitBackgroundImageReady() {
      if(m_backgroundImage == null)
          return;
      
      /** start production with an empty consumer so the image gets loaded */
      ImageProducer producer = m_backgroundImage.getSource();
      if(    producer == null )
          return;
      
      producer.startProduction(new ImageConsumer() {
          public void imageComplete(int status) {}
          
          public void setColorModel(ColorModel model) {}
          
          public void setDimensions(int width, int height) {}
          
          public void setHints(int hintflags) {}
          
          public void setPixels(int x, int y, int w, int h, ColorModel model,
                  byte[] pixels, int off, int scansize) {}
          
          public void setPixels(int x, int y, int w, int h, ColorModel model,
                  int[] pixels, int off, int scansize) {}
          
          public void setProperties(Hashtable props) {}
      });
  }

  /**
   * Only activation and deactivation are handled. Activation shows the scene before notifying the
   * listener, and deactivation hides it first. Other event IDs are ignored and are not passed to
   * the superclass.
   */
  protected void processWindowEvent(WindowEvent we)
  {
    switch (we.getID())
    {
    case WindowEvent.WINDOW_ACTIVATED:
      setVisible(true);
      if (this.m_windowListener != null)
        this.m_windowListener.windowActivated(we);
      break;
    case WindowEvent.WINDOW_DEACTIVATED:
      setVisible(false);
      if (this.m_windowListener != null)
        this.m_windowListener.windowDeactivated(we);
      break;
    }
  }

  /**
   * Removes the children, clears the scene's area on the root scene's graphics, flushes the image,
   * empties the shortcuts and detaches the bounds listener. The finally block nulls the shared
   * state even if a step throws, so ordering, shortcut and key-event calls have no backing objects
   * afterwards.
   */
  void disposeImp() {
    try {
      removeAll();
      
      Graphics g = BDRootScene.getInstance().getGraphics();
      Rectangle r = getBounds();
      g.clearRect(r.x, r.y, r.width, r.height);
      g.dispose();
      
      if (null != m_backgroundImage) {
          m_backgroundImage.flush();
      }
      if (null != m_shortcuts) {
          m_shortcuts.clear();
      }
      if(m_BDJComponentListener != null)
          removeComponentListener(m_BDJComponentListener);
    } finally {
        m_backgroundImage = null;
        m_componentOrderingHelper = null;
        m_eventGroup = null;
        m_repaintWholeHScene = null;
        m_shortcuts = null;
        m_windowListener = null;
        m_xletContext = null;
        m_BDJComponentListener = null;
    }
  }

  MainXletContext getHSceneXletContext() {
    return this.m_xletContext;
  }

  static {
    // Each lookup runs in a privileged block so that setAccessible can open the declared
    // getSupported method. A failure is printed and stores null.
    m_HRcGetSupported = (Method) AccessController.doPrivileged(
            new PrivilegedAction() {
        public Object run() {
            try {
                Method m = HRcCapabilities.class.getDeclaredMethod("getSupported", null);
                m.setAccessible(true);
                return m;
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    });
    m_HKeyGetSupported = (Method) AccessController.doPrivileged(
            new PrivilegedAction() {
        public Object run() {
            try {
                Method m = HKeyCapabilities.class.getDeclaredMethod("getSupported", null);
                m.setAccessible(true);
                return m;
            } catch(Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    });
  }


/**
 * Keeps the last known bounds, in root coordinates, so the root repaints the old area (cleared, with
 * the scenes beneath it) whenever the scene moves, resizes or hides.
 */
class BDJComponentListener implements ComponentListener {
    /**
     * Holds the last area the scene occupied, updated on move and resize but not on hide.
     */
    private Rectangle m_bounds;
    
    public BDJComponentListener(Rectangle bounds) {
        m_bounds = bounds;
    }
    
    /**
     * This only schedules a repaint of the root scene over r, so scenes beneath r redraw there.
     */
    private void clearRect(Rectangle r) {
        BDRootScene.getInstance().repaint(r.x, r.y, r.width, r.height);
    }
    
    public void componentResized(ComponentEvent e) {
        // The old area is repainted before the new bounds are recorded; reversing the order would
        // repaint the new area instead.
        clearRect(m_bounds);
        m_bounds = e.getComponent().getBounds();
    }

    public void componentMoved(ComponentEvent e) {
        clearRect(m_bounds);
        m_bounds = e.getComponent().getBounds();
    }

    /**
     * Showing needs no root repaint here.
     */
    public void componentShown(ComponentEvent e) {
    }

    /**
     * Repaints the hidden area but keeps m_bounds, so a later move or resize repaints the same
     * area again.
     */
    public void componentHidden(ComponentEvent e) {
        clearRect(m_bounds);
    }
    
}
}
