package com.cl.bdj.media;

/**
 * Told of the play item, mark and playlist changes of the playing playlist.
 */
public interface PlayListListener
{
    public void updatePlayItemChange(int nPlayItemID);

    public void updatePlayMarkChange(int nPlayMarkID);

    public void updatePlayListChange(int nPlayListID);
}
