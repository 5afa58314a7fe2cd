package com.ibm.ad.internal;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts passwords for storage in preferences (AES-GCM, a random nonce before the cipher text,
 * Base64), and decrypts them.
 */
public class PasswordUtils {

    private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$
    private static final int NONCE_LENGTH = 12;
    private static final int TAG_BITS = 128;
    private static final SecretKeySpec KEY = new SecretKeySpec(
            "com.ez.prefs.pwd".getBytes(StandardCharsets.UTF_8), "AES"); //$NON-NLS-1$ //$NON-NLS-2$
    private static final SecureRandom RANDOM = new SecureRandom();

    private PasswordUtils() {
    }

    /**
     * @param plain the password; null or "" give ""
     * @return the encrypted password
     */
    public static String encrypt(String plain) {
        if (plain == null || plain.isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        try {
            byte[] nonce = new byte[NONCE_LENGTH];
            RANDOM.nextBytes(nonce);
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, nonce));
            byte[] data = c.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + data.length).put(nonce).put(data).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("Can't encrypt.", e); //$NON-NLS-1$
        }
    }

    /**
     * @param encrypted what encrypt gave; null or "" (an unset preference) give ""
     * @return the password, or null when the value can't be decrypted
     */
    public static String decrypt(String encrypted) {
        if (encrypted == null || encrypted.isEmpty()) {
            return ""; //$NON-NLS-1$
        }
        try {
            byte[] all = Base64.getDecoder().decode(encrypted);
            if (all.length <= NONCE_LENGTH) {
                return null;
            }
            Cipher c = Cipher.getInstance(TRANSFORMATION);
            c.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, all, 0, NONCE_LENGTH));
            return new String(c.doFinal(all, NONCE_LENGTH, all.length - NONCE_LENGTH), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            return null;
        }
    }
}
