/*
 * Derives one AES key per instance from a passphrase. Each text is then encrypted with a new
 * random IV, and decryption splits that IV back off the decoded bytes. Any failure along the way
 * surfaces as an IllegalStateException.
 */
package com.s1.lib.util;

import android.util.Base64;

import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts short texts for storage on the device: AES-CBC under a key derived from the given
 * passphrase, a fresh IV in front, Base64 text out. Decrypting text that was not made with the
 * same passphrase throws.
 */
public class StringCipher {

    private static final SecureRandom RANDOM = new SecureRandom();
    private final SecretKeySpec key;

    public StringCipher(String passphrase) {
        try {
            byte[] hash = MessageDigest.getInstance("SHA-256").digest(passphrase.getBytes("UTF-8"));
            // The first 16 bytes of the SHA-256 digest form a 128-bit AES key, so the same
            // passphrase always yields the same key.
            key = new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String encrypt(String text) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            byte[] sealed = cipher(Cipher.ENCRYPT_MODE, iv).doFinal(text.getBytes("UTF-8"));
            // The layout is the IV followed by the ciphertext. For "hello", PKCS5 pads the 5 bytes
            // to 16, so out is 32 bytes and the Base64 text is 44 characters.
            byte[] out = Arrays.copyOf(iv, 16 + sealed.length);
            System.arraycopy(sealed, 0, out, 16, sealed.length);
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public String decrypt(String text) {
        try {
            byte[] in = Base64.decode(text, Base64.DEFAULT);
            // The first 16 bytes are read as the IV and the rest is decrypted. Input shorter than
            // 16 bytes makes the length negative, the cipher call throws, and the catch rethrows
            // it as an IllegalStateException.
            return new String(cipher(Cipher.DECRYPT_MODE, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16), "UTF-8");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Cipher cipher(int mode, byte[] iv) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, key, new IvParameterSpec(iv));
        return cipher;
    }
}
