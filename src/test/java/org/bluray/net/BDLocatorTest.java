package org.bluray.net;

import static org.junit.Assert.*;

import org.davic.net.InvalidLocatorException;
import org.junit.Test;

public class BDLocatorTest
{
    /** Every part in its place; absent parts read -1; a title-only locator is no playlist. */
    @Test
    public void readsTheParts() throws Exception
    {
        BDLocator l = new BDLocator("bd://0123456789ABCDEF0123456789ABCDEF.1.PLAYLIST:00012.MARK:3.A1:1.V1:2.A2:4.V2:5.P:6");
        assertArrayEquals(new int[] { 12, -1, 3, 1, 2, 4, 5, 6 }, new int[] { l.getPlayListId(), l.getPlayItemId(),
            l.getMarkId(), l.getPrimaryAudioStreamNumber(), l.getPrimaryVideoStreamNumber(),
            l.getSecondaryAudioStreamNumber(), l.getSecondaryVideoStreamNumber(), l.getPGTextStreamNumber() });
        assertFalse(new BDLocator("bd://1").isPlayListItem());
    }

    /** ITEM and MARK exclude each other, parts keep their order, the playlist has 5 digits. */
    @Test
    public void refusesMalformedText()
    {
        String[] bad = { "bd://PLAYLIST:00001.ITEM:1.MARK:2", "bd://PLAYLIST:00001.P:1.A1:1", "bd://PLAYLIST:1",
            "bd://A1:1", "bd://PLAYLIST:00001.", "bd://PLAYLIST:00001.ITEM:x", "bd://1.2.3", "dvb://1.2.3" };
        for (int i = 0; i < bad.length; i++)
        {
            try
            {
                new BDLocator(bad[i]);
                fail(bad[i]);
            }
            catch (InvalidLocatorException e)
            {
            }
        }
    }
}
