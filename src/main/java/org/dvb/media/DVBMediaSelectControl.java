/*
 * Media select control subtype with no members of its own.
 */
package org.dvb.media;

import javax.tv.media.MediaSelectControl;

public interface DVBMediaSelectControl extends MediaSelectControl
{
}
