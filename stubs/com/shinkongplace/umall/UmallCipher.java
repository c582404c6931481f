// Replacement for the mall maker's UmallCipher library (not to be had).
// encrypt makes the member's dynamic QR text: the card number followed by a 6-digit code taken,
// as in TOTP, from HMAC-SHA1 over the current minute's index keyed by the simple code, so the
// text changes every minute.
package com.shinkongplace.umall;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.GeneralSecurityException;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class UmallCipher {

    public static String encrypt(String cardNumber, String simpleCode) throws UmallCipherException {
        if (cardNumber == null || cardNumber.isEmpty() || simpleCode == null || simpleCode.isEmpty()) {
            throw new UmallCipherException("card number and simple code are required", null);
        }
        long minute = System.currentTimeMillis() / 60000L;
        byte[] hash;
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(simpleCode.getBytes(Charset.forName("UTF-8")), "HmacSHA1"));
            hash = mac.doFinal(ByteBuffer.allocate(8).putLong(minute).array());
        } catch (GeneralSecurityException e) {
            throw new UmallCipherException("cannot make the code", e);
        }
        int offset = hash[hash.length - 1] & 0x0f;
        int binary = ((hash[offset] & 0x7f) << 24) | ((hash[offset + 1] & 0xff) << 16)
                | ((hash[offset + 2] & 0xff) << 8) | (hash[offset + 3] & 0xff);
        return cardNumber + String.format(Locale.US, "%06d", binary % 1000000);
    }
}
