/*
 * Base64-decodes value and decrypts it with AES, keyed by the UTF-8 bytes of key, returning UTF-8
 * text. Any failure, such as bad Base64, a wrong key length or a padding error, is logged and
 * returns null.
 */
package com.telvonix.sdk.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts plugin values that the packaging tool encrypted: Base64 text, AES/ECB/PKCS5Padding.
 */
public class EncryptUtils {

    public static String decrypt(String value, String key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // AES accepts 16, 24 or 32 key bytes; any other length, or a null key, throws and ends
            // in null.
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"));
            byte[] plain = cipher.doFinal(Base64.decode(value, Base64.DEFAULT));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            TPFLog.e("TPF.Encrypt", "decrypt failed: " + e.getMessage());
            return null;
        }
    }
}
