/*
 * Audio language control for secondary audio, with no members of its own.
 */
package org.bluray.media;

import org.davic.media.AudioLanguageControl;

public interface SecondaryAudioControl extends AudioLanguageControl
{
}
