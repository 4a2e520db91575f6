/*
 * Empty media control type that adds nothing to Control and serves only as a type.
 */
package org.bluray.media;

import javax.media.Control;

public interface AudioMetadataControl extends Control
{
}
