/*
 * GainControl subtype with no members of its own; it only gives the control a type.
 */
package org.bluray.media;

import javax.media.GainControl;

public interface OverallGainControl extends GainControl
{
}
