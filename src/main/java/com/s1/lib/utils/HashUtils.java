/*
 * Hashes the UTF-8 bytes of a text with MD5 and returns the 16-byte digest as 32 lower-case hex
 * characters.
 */
package com.s1.lib.utils;

import java.security.MessageDigest;

/** Digests of text, as lower-case hex. */
public final class HashUtils {

    private HashUtils() {
    }

    public static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // Masking with 0xf drops the sign extension: byte 0xff gives 15 and 15, written "ff".
            hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return hex.toString();
    }
}
