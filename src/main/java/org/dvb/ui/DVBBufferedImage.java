/*
 * Wraps one BufferedImage of type TYPE_INT_ARGB and forwards drawing, size, source, property,
 * pixel and flush calls to it. The wrapper holds no other state, so every call reflects the
 * current pixels of that one image.
 */
package org.dvb.ui;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.ImageProducer;

/** An off-screen ARGB image. */
public class DVBBufferedImage extends Image
{
    private BufferedImage m_Image;

    public DVBBufferedImage(int width, int height)
    {
        // Width and height must be positive; BufferedImage throws IllegalArgumentException
        // otherwise.
        m_Image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
    }

    /**
     * Each call returns a new Graphics that draws into the same shared pixels.
     */
    public Graphics getGraphics()
    {
        return m_Image.getGraphics();
    }

    public int getWidth()
    {
        return m_Image.getWidth();
    }

    public int getHeight()
    {
        return m_Image.getHeight();
    }

    /**
     * The observer is ignored because the size is known at once, so this never returns -1 as an
     * Image still loading might.
     */
    public int getWidth(ImageObserver observer)
    {
        return m_Image.getWidth();
    }

    public int getHeight(ImageObserver observer)
    {
        return m_Image.getHeight();
    }

    public ImageProducer getSource()
    {
        return m_Image.getSource();
    }

    public Object getProperty(String name, ImageObserver observer)
    {
        return m_Image.getProperty(name, observer);
    }

    /**
     * Returns packed ARGB ints as BufferedImage.getRGB does, filling rgbArray when it is given or
     * allocating a new array when it is null.
     */
    public int[] getRGB(int startX, int startY, int w, int h, int[] rgbArray, int offset, int scansize)
    {
        return m_Image.getRGB(startX, startY, w, h, rgbArray, offset, scansize);
    }

    public void flush()
    {
        m_Image.flush();
    }
}
