/*
 * Base media control for video presentation, with no members of its own.
 */
package org.dvb.media;

import javax.media.Control;

public interface VideoPresentationControl extends Control
{
}
