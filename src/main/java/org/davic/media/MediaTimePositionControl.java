/*
 * Media control for the media time position, with no members of its own.
 */
package org.davic.media;

import javax.media.Control;

public interface MediaTimePositionControl extends Control
{
}
