// Stand-in for sun.misc.BASE64Decoder of the player's PBP/CDC JVM (JDK 17 lacks it).
package sun.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder
{
    /**
     * Decodes base64 text; line breaks and other characters outside the alphabet are skipped.
     */
    public byte[] decodeBuffer(String s) throws IOException
    {
        try
        {
            return Base64.getMimeDecoder().decode(s);
        }
        catch (IllegalArgumentException e)
        {
            throw new IOException(e.getMessage());
        }
    }
}
