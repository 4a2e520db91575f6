/*
 * Subtitling language control subtype, with no members of its own.
 */
package org.bluray.media;

import org.davic.media.SubtitlingLanguageControl;

public interface SubtitlingControl extends SubtitlingLanguageControl
{
}
