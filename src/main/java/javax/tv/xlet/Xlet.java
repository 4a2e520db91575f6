/*
 * Life-cycle interface for an application; init, start and destroy may refuse by throwing.
 */
package javax.tv.xlet;

public interface Xlet
{
    void initXlet(XletContext ctx) throws XletStateChangeException;

    void startXlet() throws XletStateChangeException;

    void pauseXlet();

    void destroyXlet(boolean unconditional) throws XletStateChangeException;
}
