/*
 * Media control for the video format, with no members of its own.
 */
package org.dvb.media;

import javax.media.Control;

public interface VideoFormatControl extends Control
{
}
