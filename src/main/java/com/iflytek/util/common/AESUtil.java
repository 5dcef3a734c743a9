/*
 * Encrypts text to Base64 and back with one text key. A new Cipher is built on every call, so the
 * methods share no state between threads.
 */
package com.iflytek.util.common;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with a 16-byte key given as text; the cipher text travels as Base64.
 * Downloaded chapters are stored encrypted with it.
 */
public class AESUtil {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    public static String encrypt(String key, String text) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // The key's UTF-8 bytes must number 16, 24 or 32, or init throws. A non-ASCII character
        // takes more than one byte.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        // PKCS5 padding rounds up to the next full 16-byte block: 20 bytes of text become 32,
        // which Base64 turns into 44 characters without line breaks.
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF_8)), Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF_8), "AES"));
        return new String(cipher.doFinal(Base64.decode(data, Base64.NO_WRAP)), UTF_8);
    }
}
