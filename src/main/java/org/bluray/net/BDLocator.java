package org.bluray.net;

import org.davic.net.InvalidLocatorException;
import org.davic.net.Locator;

/**
 * A Blu-ray locator:
 * bd://[disc.][title.]PLAYLIST:nnnnn[.ITEM:n|.MARK:n][.A1:n][.V1:n][.A2:n][.V2:n][.P:n]
 * (disc: 32 hex digits, title: up to 4 hex digits; a locator may also name only disc and title).
 * A part that is absent reads as -1.
 */
public class BDLocator extends Locator
{
    /**
     * Tags must appear in this order, and a tag's index is its slot in m_Values.
     */
    private static final String[] TAGS = { "PLAYLIST", "ITEM", "MARK", "A1", "V1", "A2", "V2", "P" };

    // Indexed as TAGS.
    private final int[] m_Values = { -1, -1, -1, -1, -1, -1, -1, -1 };

    public BDLocator(String url) throws InvalidLocatorException
    {
        super(url);
        if ((null == url) || !url.startsWith("bd://"))
            throw new InvalidLocatorException("Not a bd locator: " + url);

        String rest = url.substring(5);
        int nNext = 0;          // the first tag still allowed
        int nPlain = 0;         // disc and title parts seen
        int nStart = 0;
        while (nStart <= rest.length())
        {
            int nEnd = rest.indexOf('.', nStart);
            // The last part runs to the end of the text; nStart then passes the length and the
            // loop stops.
            if (-1 == nEnd)
                nEnd = rest.length();
            String part = rest.substring(nStart, nEnd);
            nStart = nEnd + 1;

            int nColon = part.indexOf(':');
            if (-1 == nColon)
            {
                // Disc id (only first) or title number, both before any tag.
                boolean bDisc = (0 == nPlain) && (32 == part.length());
                // Rejects a plain part after any tag, a third plain part, non-hex text, and a
                // title longer than 4 digits. A 32-digit part counts as the disc only when it is
                // the first part.
                if ((0 != nNext) || (2 <= nPlain) || !isHex(part) || (!bDisc && (4 < part.length())))
                    throw new InvalidLocatorException("Invalid part '" + part + "' in " + url);
                // Setting 2 after a title forbids any further plain part, so a disc may not follow
                // a title.
                nPlain = bDisc ? 1 : 2;
                continue;
            }

            String tag = part.substring(0, nColon);
            String value = part.substring(nColon + 1);
            // Searching only from nNext enforces both order and uniqueness. For example, after A1
            // (nNext 4), a second A1 or an ITEM is never found, so it is rejected.
            int t = nNext;
            while ((t < TAGS.length) && !TAGS[t].equals(tag))
                t++;
            // Every tag but PLAYLIST needs a playlist earlier in the text. PLAYLIST must have
            // exactly 5 digits, so "PLAYLIST:00012" gives 12.
            if ((t == TAGS.length) || ((0 != t) && (-1 == m_Values[0])) || !isNumber(value)
                    || ((0 == t) && (5 != value.length())))
                throw new InvalidLocatorException("Invalid part '" + part + "' in " + url);
            // isNumber caps values at 9 digits, so parseInt stays below overflow (at most
            // 999999999).
            m_Values[t] = Integer.parseInt(value);
            // ITEM and MARK exclude each other.
            nNext = (1 == t) ? 3 : t + 1;
        }
    }

    private static boolean isHex(String s)
    {
        // Empty text is not hex; this is what rejects an empty part between dots.
        if (0 == s.length())
            return false;
        for (int i = 0; i < s.length(); i++)
        {
            if (-1 == "0123456789abcdefABCDEF".indexOf(s.charAt(i)))
                return false;
        }
        return true;
    }

    private static boolean isNumber(String s)
    {
        // Empty text, signs and values longer than 9 digits are refused; leading zeros are
        // allowed.
        if ((0 == s.length()) || (9 < s.length()))
            return false;
        for (int i = 0; i < s.length(); i++)
        {
            if ((s.charAt(i) < '0') || (s.charAt(i) > '9'))
                return false;
        }
        return true;
    }

    public boolean isPlayListItem()
    {
        // True once a PLAYLIST tag was parsed; every other tag can only be set when this holds.
        return -1 != m_Values[0];
    }

    public int getPlayListId()
    {
        return m_Values[0];
    }

    public int getPlayItemId()
    {
        // Unset parts read as -1, and ITEM and MARK are never both set.
        return m_Values[1];
    }

    public int getMarkId()
    {
        return m_Values[2];
    }

    public int getPrimaryAudioStreamNumber()
    {
        return m_Values[3];
    }

    public int getPrimaryVideoStreamNumber()
    {
        return m_Values[4];
    }

    public int getSecondaryAudioStreamNumber()
    {
        return m_Values[5];
    }

    public int getSecondaryVideoStreamNumber()
    {
        return m_Values[6];
    }

    public int getPGTextStreamNumber()
    {
        return m_Values[7];
    }
}
