/*
 * Turns text into Base64 AES ciphertext that can go in a cookie.
 */
package com.mirito.shinkong.format;

import android.util.Base64;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class InfoCipher {

    /**
     * Shared with the mobile web server, which decrypts the info cookie.
     */
    private static final String KEY = "YOUR_INFO_KEY";

    /**
     * AES (ECB, PKCS5 padding) with the key's UTF-8 bytes padded to 16, as one line of Base64, so
     * that it can stand in a cookie.
     */
    public static String encrypt(String plain) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // Arrays.copyOf fits the key bytes to exactly 16: a shorter key is padded with zero bytes
        // and a longer one is cut, so only the first 16 bytes count.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(KEY.getBytes("UTF-8"), 16), "AES"));
        // NO_WRAP keeps the output on one line, with no line breaks for the cookie to carry.
        return Base64.encodeToString(cipher.doFinal(plain.getBytes("UTF-8")), Base64.NO_WRAP);
    }
}
