/*
 * A stateless helper with one shared SecureRandom. Each call draws a new IV, so equal inputs
 * encrypt differently, and a reader takes the first 16 bytes as the IV.
 */
package com.obsavel.enjoystatisticssdk.crypto;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts a request body with AES-128/CBC/PKCS5: a random 16-byte IV followed by the cipher text.
 */
public final class PayloadCipher {
    private static final SecureRandom RANDOM = new SecureRandom();

    private PayloadCipher() {
    }

    public static byte[] encrypt(byte[] key, byte[] plain) throws GeneralSecurityException {
        byte[] iv = new byte[16];
        RANDOM.nextBytes(iv);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // copyOf forces exactly 16 key bytes (AES-128), cutting a longer array or padding a
        // shorter one.
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, 16), "AES"), new IvParameterSpec(iv));
        // PKCS5 pads to the next multiple of 16: a 20-byte body gives 32 bytes, so 48 bytes are
        // returned with the IV.
        byte[] body = cipher.doFinal(plain);
        byte[] out = new byte[iv.length + body.length];
        System.arraycopy(iv, 0, out, 0, iv.length);
        System.arraycopy(body, 0, out, iv.length, body.length);
        return out;
    }
}
