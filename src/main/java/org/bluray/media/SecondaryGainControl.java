/*
 * GainControl subtype for secondary audio, with no members of its own.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface SecondaryGainControl extends GainControl
{
}
