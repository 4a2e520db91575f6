/*
 * Base media control for language selection, with no members of its own.
 */
package org.davic.media;

import javax.media.Control;

public interface LanguageControl extends Control
{
}
