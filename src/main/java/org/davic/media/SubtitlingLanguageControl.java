/*
 * Language control subtype for subtitles, with no members of its own.
 */
package org.davic.media;

public interface SubtitlingLanguageControl extends LanguageControl
{
}
