/*
 * Wraps the Java RSA provider to generate key pairs, rebuild keys from encoded bytes, and encrypt
 * or decrypt single blocks with PKCS#1 v1.5 padding. Keys.write emits the X.509 public and PKCS#8
 * private encodings, which loadPublicKey and loadPrivateKey read back. A missing algorithm or
 * padding is rethrown unchecked as SecurityRuntimeException. Bad keys, bad padding or oversize
 * input reach the caller as checked exceptions.
 */
package com.ixtafen.policy.security;

import java.io.IOException;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Objects;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * RSA加密/解密
 */
public class RivestShamirAdleman {

    public static Keys generateKey(int size) {
        try {
            KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance("RSA");
            // size is the modulus length in bits; a size the provider rejects throws an unchecked
            // InvalidParameterException that is not wrapped here.
            keyPairGenerator.initialize(size);
            KeyPair keyPair = keyPairGenerator.generateKeyPair();
            return new Keys(keyPair.getPublic(), keyPair.getPrivate());
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityRuntimeException(e);
        }
    }

    public static Keys generateKey() {
        // Defaults to a 2048-bit modulus.
        return generateKey(2048);
    }

    public static PublicKey loadPublicKey(byte[] key) throws InvalidKeySpecException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Expects the X.509 SubjectPublicKeyInfo bytes that PublicKey.getEncoded produces;
            // other bytes raise InvalidKeySpecException.
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
            return keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityRuntimeException(e);
        }
    }

    public static PrivateKey loadPrivateKey(byte[] key) throws InvalidKeySpecException {
        try {
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            // Expects PKCS#8 bytes as produced by PrivateKey.getEncoded.
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
            return keyFactory.generatePrivate(keySpec);
        } catch (NoSuchAlgorithmException e) {
            throw new SecurityRuntimeException(e);
        }
    }

    public static byte[] encrypt(PublicKey publicKey, byte[] data) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        Objects.requireNonNull(publicKey);
        Objects.requireNonNull(data);
        try {
            // RSA in ECB mode handles one block only, so doFinal throws IllegalBlockSizeException
            // when data exceeds the modulus bytes minus 11; for a 2048-bit key that is 256 - 11 =
            // 245 bytes.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            return cipher.doFinal(data);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new SecurityRuntimeException(e);
        }
    }

    public static byte[] decrypt(PrivateKey privateKey, byte[] cipherText) throws IllegalBlockSizeException, BadPaddingException, InvalidKeyException {
        Objects.requireNonNull(privateKey);
        Objects.requireNonNull(cipherText);
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, privateKey);
            // A non-matching key or altered cipher text shows up as BadPaddingException.
            return cipher.doFinal(cipherText);
        } catch (NoSuchAlgorithmException | NoSuchPaddingException e) {
            throw new SecurityRuntimeException(e);
        }
    }



    /**
     * Immutable holder for a generated or loaded pair; neither field is null-checked.
     */
    public static final class Keys {
        public final PublicKey publicKey;
        public final PrivateKey privateKey;

        public Keys(PublicKey publicKey, PrivateKey privateKey) {
            this.publicKey = publicKey;
            this.privateKey = privateKey;
        }

        /**
         * Writes the raw DER bytes of each key. Neither stream is flushed or closed here, so the
         * caller owns them.
         */
        public void write(OutputStream publicKey, OutputStream privateKey) throws IOException {
            Objects.requireNonNull(publicKey);
            Objects.requireNonNull(privateKey);
            publicKey.write(this.publicKey.getEncoded());
            privateKey.write(this.privateKey.getEncoded());
        }
    }
}
