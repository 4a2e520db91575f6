/*
 * A mutable x and y position held as public floats.
 */
package org.havi.ui;

public class HScreenPoint
{
    public float x;
    public float y;

    public HScreenPoint(float x, float y)
    {
        this.x = x;
        this.y = y;
    }
}
