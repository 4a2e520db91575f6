package org.bluray.media;

import javax.media.Control;

public interface PlayListChangeControl extends Control
{
}
