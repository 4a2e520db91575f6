/*
 * Callback that receives each BD+ status value as a plain int.
 */
package org.bluray.bdplus;

public interface StatusListener
{
    void receive(int status);
}
