/*
 * Computes the MD5 digest of a string's bytes in the platform default charset and returns it as 32
 * lowercase hex characters, or null for null input or a digest failure.
 */
package com.nornera.android.utility;

import android.util.Log;

import com.nornera.android.core.Config;

import java.security.MessageDigest;

public final class HashUtils
{
    private static final String TAG = HashUtils.class.getSimpleName();

    private HashUtils() {}

    public static String md5(String input)
    {
        String md5 = null;

        if (input != null)
        {
            try
            {
                MessageDigest digest = MessageDigest.getInstance("MD5");
                digest.update(input.getBytes());
                byte[] messageDigest = digest.digest();

                StringBuilder hexString = new StringBuilder();
                for (byte aMessageDigest : messageDigest)
                {
                    // Masking with 0xFF turns a negative byte into 0-255, and %02x pads it to two
                    // digits, so byte -1 gives "ff" and byte 10 gives "0a".
                    hexString.append(String.format("%02x", 0xFF & aMessageDigest));
                }
                md5 = hexString.toString();
            } catch (Exception e)
            {
                if (Config.isDebug())
                {
                    Log.e(TAG, "Exception on closing MD5 input stream", e);
                }
            }
        }

        return md5;
    }
}
