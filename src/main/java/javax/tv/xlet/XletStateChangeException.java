/*
 * Checked exception an application throws to refuse a life-cycle change.
 */
package javax.tv.xlet;

public class XletStateChangeException extends Exception
{
    public XletStateChangeException()
    {
    }

    public XletStateChangeException(String s)
    {
        super(s);
    }
}
