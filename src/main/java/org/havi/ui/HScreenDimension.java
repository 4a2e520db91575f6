/*
 * A mutable width and height pair held as public floats.
 */
package org.havi.ui;

public class HScreenDimension
{
    public float width;
    public float height;

    public HScreenDimension(float width, float height)
    {
        this.width = width;
        this.height = height;
    }
}
