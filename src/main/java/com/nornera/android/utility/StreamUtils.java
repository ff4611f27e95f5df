/*
 * Reads a whole InputStream into a String decoded as UTF-8, and always closes the stream.
 */
package com.nornera.android.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils
{
    private StreamUtils()
    {
    }

    /**
     * Reads the stream to its end as UTF-8 text and closes it.
     */
    public static String readFully(InputStream stream) throws IOException
    {
        try
        {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            // read returns -1 only at end of stream, so a read that returns 0 bytes does not end
            // the loop.
            while ((read = stream.read(buffer)) != -1)
            {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        }
        finally
        {
            // Runs even when read or decoding throws, so the caller never has to close the stream.
            stream.close();
        }
    }
}
