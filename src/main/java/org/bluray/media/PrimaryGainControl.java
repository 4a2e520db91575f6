/*
 * GainControl subtype for primary audio, with no members of its own.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface PrimaryGainControl extends GainControl
{
}
