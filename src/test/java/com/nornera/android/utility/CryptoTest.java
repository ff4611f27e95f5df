/*
 * Checks round trips through AesCrypto, Base64Utils and HashUtils. It also checks their list
 * variants, which fill a caller-supplied output list in input order.
 */
package com.nornera.android.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest
{
    @Test
    public void aesRoundTripBase64AndMd5()
    throws Exception
    {
        String secret = "{\"user\":\"joe 42\"}";
        String encrypted = AesCrypto.encrypt(secret);
        assertNotEquals(secret, encrypted);
        assertEquals(secret, AesCrypto.decrypt(encrypted));
        // decrypt accepts the Base64 text either as a String or as its bytes.
        assertEquals(secret, AesCrypto.decrypt(encrypted.getBytes()));
        // One 16-byte block with PKCS5 padding becomes 32 bytes, 44 Base64 characters.
        assertEquals(44, AesCrypto.encrypt("0123456789abcdef").length());

        // The empty string in the middle must survive encryption and come back in its place.
        List<String> plain = Arrays.asList("a", "", "b c");
        List<String> sealed = new ArrayList<String>();
        List<String> opened = new ArrayList<String>();
        AesCrypto.encryptAll(plain, sealed);
        AesCrypto.decryptAll(sealed, opened);
        assertEquals(plain, opened);

        assertEquals("aGVsbG8gd29ybGQ=", Base64Utils.encodeBase64("hello world"));
        assertEquals("hello world", Base64Utils.decodeBase64("aGVsbG8gd29ybGQ="));
        List<String> encoded = new ArrayList<String>();
        Base64Utils.encodeAll(Arrays.asList("a", "ab"), encoded);
        // Padding follows standard Base64: one input byte gives two characters plus "==", and two
        // bytes give three characters plus "=".
        assertEquals(Arrays.asList("YQ==", "YWI="), encoded);
        List<String> decoded = new ArrayList<String>();
        Base64Utils.decodeAll(encoded, decoded);
        assertEquals(Arrays.asList("a", "ab"), decoded);

        // Digests whose bytes start below 0x10 must keep their leading zeros.
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", HashUtils.md5(""));
        assertEquals("0cc175b9c0f1b6a831c399e269772661", HashUtils.md5("a"));
        assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
        // A null input yields null instead of a hash or an exception.
        assertNull(HashUtils.md5(null));
    }
}
