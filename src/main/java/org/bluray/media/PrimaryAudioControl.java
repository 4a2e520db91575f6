/*
 * Audio language control for primary audio, with no members of its own.
 */
package org.bluray.media;

import org.davic.media.AudioLanguageControl;

public interface PrimaryAudioControl extends AudioLanguageControl
{
}
