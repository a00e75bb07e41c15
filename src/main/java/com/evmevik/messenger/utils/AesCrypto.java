/*
 * Encrypts and decrypts text for the API and for cached preferences, and reads arrays out of
 * decrypted JSON replies. encrypt and decrypt both call keySpec, so the same key string always
 * yields the same AES key. decrypt undoes exactly the layout encrypt writes: 16 IV bytes followed
 * by the cipher text, all Base64-encoded.
 */
package com.evmevik.messenger.utils;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The API's wire encoding: AES-128/CBC/PKCS5 with the key taken from SHA-256 of the key string,
 * a random IV in front of the cipher text, all as one Base64 text.
 */
public class AesCrypto {

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final SecureRandom RANDOM = new SecureRandom();

    private static SecretKeySpec keySpec(String key) throws Exception {
        // Only the first 16 of SHA-256's 32 bytes are kept, which gives a 128-bit AES key; a key
        // string of any length maps to a valid key.
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(UTF8));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }

    public static String encrypt(String key, String plain) throws Exception {
        byte[] iv = new byte[16];
        // A fresh random IV on each call means the same text encrypted twice gives different
        // output. The IV travels openly as the first 16 bytes of the result.
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] body = cipher.doFinal(plain.getBytes(UTF8));
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        // NO_WRAP keeps the Base64 on one line, so it can be stored in a preference or request
        // field without line breaks.
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /** Accepts the text as sent, or wrapped in the JSON quotes (and escaped slashes) of a reply body. */
    public static String decrypt(String key, String cipherText) throws Exception {
        String text = cipherText.trim();
        if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
            text = text.substring(1, text.length() - 1);
        }
        // Turns JSON-escaped "\/" back into "/" before decoding. Input shorter than 16 bytes fails
        // when the IV is read, and that exception reaches the caller.
        byte[] in = Base64.decode(text.replace("\\/", "/"), Base64.DEFAULT);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(in, 0, 16));
        // Decrypts only the bytes after the IV. A wrong key or damaged text normally fails the
        // padding check and throws.
        return new String(cipher.doFinal(in, 16, in.length - 16), UTF8);
    }

    /** The array under {@code key} in a reply's "Result" JSON text. */
    public static JSONArray getJSONArray(String result, String key) throws Exception {
        return new JSONObject(result).getJSONArray(key);
    }
}
