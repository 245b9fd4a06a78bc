package com.obsavel.enjoystatisticssdk.crypto;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Turns the SDK's public key text into the 16-character AES key that PayloadCipher uses: the first
 * 16 hex digits of the SHA-256 of the key text in the given charset.
 */
public final class KeyDeriver {
    private KeyDeriver() {
    }

    public static String deriveKey(String publicKey, String charset) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(publicKey.getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                hex.append(String.format("%02x", digest[i] & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException("cannot derive payload key", e);
        }
    }
}
