/*
 * Subtype of PiPControl with no members of its own; it only narrows the type.
 */
package org.bluray.media;

public interface AsynchronousPiPControl extends PiPControl
{
}
