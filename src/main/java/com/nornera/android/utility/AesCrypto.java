/*
 * Encrypts strings or bytes with AES in CBC mode with PKCS5 padding under a fixed key and IV, and
 * returns the ciphertext as unwrapped Base64 text; decrypt reverses both steps. Every path goes
 * through runCipher, which builds a fresh Cipher on each call, so no cipher state is shared
 * between calls. The collection helpers apply the single-value methods to each element.
 */
package com.nornera.android.utility;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.Key;
import java.util.Collection;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts and decrypts strings with AES, using Base64 for the encoded form.
 */
public final class AesCrypto
{
    private static final byte[] iv = "AAAAAAAAAAAAAAAA".getBytes();
    private static final byte[] key = "REPLACE_WITH_KEY".getBytes();

    public static String encrypt(String content) throws GeneralSecurityException
    {
        return encrypt(content.getBytes());
    }

    public static String encrypt(byte[] content) throws GeneralSecurityException
    {
        // Padding rounds the ciphertext up to whole 16-byte blocks, so a 5-byte input gives 16
        // bytes and 24 Base64 characters.
        byte[] encryptedContentBs = Base64
                .encode(runCipher(Cipher.ENCRYPT_MODE, content), Base64.NO_WRAP);
        return new String(encryptedContentBs).trim();
    }

    public static String decrypt(String content) throws GeneralSecurityException
    {
        return decrypt(content.getBytes());
    }

    /**
     * The input must be the Base64 of a ciphertext made with the same key and IV; otherwise
     * decoding or doFinal throws.
     */
    public static String decrypt(byte[] content) throws GeneralSecurityException
    {
        byte[] encryptedBs = Base64.decode(content, Base64.NO_WRAP);
        byte[] decryptedBs = runCipher(Cipher.DECRYPT_MODE, encryptedBs);

        return new String(decryptedBs);
    }

    private static byte[] runCipher(int cipherMode, byte[] source) throws GeneralSecurityException
    {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        Key keySpec = new SecretKeySpec(key, "AES");
        cipher.init(cipherMode, keySpec, new IvParameterSpec(iv));
        return cipher.doFinal(source);
    }

    /**
     * to is cleared first, so from and to must be different collections. An exception partway
     * through leaves to partly filled.
     */
    public static <T extends Collection<String>> void encryptAll(T from, T to)
            throws GeneralSecurityException
    {
        to.clear();
        for (String value : from)
        {
            to.add(AesCrypto.encrypt(value));
        }
    }

    public static <T extends Collection<String>> void decryptAll(T from, T to)
            throws GeneralSecurityException
    {
        to.clear();
        for (String value : from)
        {
            to.add(AesCrypto.decrypt(value));
        }
    }
}
