package com.ixtafen.quantum.mixcore.core;

import androidx.annotation.NonNull;

import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (CBC, PKCS5 padding) helper shared by MixCore's settings files and the policy's AES128Helper.
 * The seed picks the default IV (the MD5 of its decimal form) used while {@link #iV} is not set.
 */
public final class Aes128 {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /** The IV of the next calls; null means the seed's default IV. */
    public byte[] iV;

    private final int seed;

    public Aes128(int seed) {
        this.seed = seed;
    }

    public byte[] encrypt(@NonNull String text, byte[] key) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        return cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] decrypt(byte[] data, byte[] key) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException,
            IllegalBlockSizeException, BadPaddingException {
        return cipher(Cipher.DECRYPT_MODE, key).doFinal(data);
    }

    private Cipher cipher(int mode, byte[] key) throws NoSuchPaddingException,
            NoSuchAlgorithmException, InvalidAlgorithmParameterException, InvalidKeyException {
        var iv = iV != null ? iV : md5ToBytes(String.valueOf(seed));
        var cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }

    /** The 16 bytes of the MD5 of the text's UTF-8 bytes: an AES-128 key. */
    public static byte[] md5ToBytes(@NonNull String text) {
        try {
            return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
