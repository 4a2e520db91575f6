/*
 * Language control subtype for audio, with no members of its own.
 */
package org.davic.media;

public interface AudioLanguageControl extends LanguageControl
{
}
