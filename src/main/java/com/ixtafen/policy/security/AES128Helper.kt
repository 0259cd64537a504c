/*
 * Wraps Aes128 with a fixed IV to turn strings into encrypted strings, raw bytes or URL-safe
 * Base64, and back again. Each encrypt variant has a matching decrypt, and a pair only round-trips
 * if both sides use the same key and encoding. Every call builds a new Aes128 instance and sets
 * its IV before encrypting or decrypting, so nothing is shared between calls. Failures come back
 * as null instead of being thrown.
 */
package com.ixtafen.policy.security

import android.util.Base64

import com.ixtafen.quantum.mixcore.core.Aes128

import java.nio.charset.Charset
import java.security.InvalidAlgorithmParameterException
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException

import javax.crypto.BadPaddingException
import javax.crypto.IllegalBlockSizeException
import javax.crypto.NoSuchPaddingException

import kotlin.text.Charsets

/**
 * AES128加解密操作帮助类
 */
object AES128Helper {

    /**
     * Every call, in both directions, uses this one IV, so the same text and key always give the
     * same ciphertext.
     */
    private const val ivParameter = "1234567890123456"

    /**
     * 返回非空字符串，空表示加密失败
     */
    fun encrypt(text: String, key: String): String? {
        // Kotlin's toByteArray defaults to UTF-8, so the key bytes are the key string's UTF-8
        // encoding.
        val service = Aes128(18)
        service.iV = ivParameter.toByteArray()
        try {
            // ISO-8859-1 maps each byte to exactly one char, for example 0xE9 to 'é'. This lets
            // decrypt(String) get back the exact ciphertext bytes by encoding with the same
            // charset.
            return String(service.encrypt(text, key.toByteArray()), Charsets.ISO_8859_1)
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        // Reached only after one of the checked crypto exceptions listed above; any other
        // exception still propagates to the caller.
        return null
    }

    /**
     * 加密失败返回null
     */
    fun encryptReturnBytes(text: String, key: String): ByteArray? {
        val service = Aes128(18)
        service.iV = ivParameter.toByteArray()
        try {
            return service.encrypt(text, key.toByteArray())
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * 加密失败返回null
     */
    fun encryptBase64(text: String, key: String): String? {
        val service = Aes128(18)
        service.iV = ivParameter.toByteArray()
        try {
            // URL_SAFE without NO_WRAP still inserts line breaks, and Android's decode ignores
            // them, so decryptBase64 accepts this output.
            return Base64.encodeToString(service.encrypt(text, key.toByteArray()), Base64.URL_SAFE)
        } catch (e: NoSuchPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidAlgorithmParameterException) {
            e.printStackTrace()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
        } catch (e: IllegalBlockSizeException) {
            e.printStackTrace()
        } catch (e: BadPaddingException) {
            e.printStackTrace()
        } catch (e: InvalidKeyException) {
            e.printStackTrace()
        }
        return null
    }

    /**
     * @param security AES128加密后的字符串
     * @param key  AES128-KEY
     * 返回非空字符串，空表示解密失败
     */
    fun decrypt(security: String?, key: String): String? {
        // A null input returns null before any cipher is built.
        if (security == null) {
            return null
        }
        val service = Aes128(18)
        val aesKey = key.toByteArray()
        return try {
            service.iV = ivParameter.toByteArray()
            // Unlike the encrypt methods, this catches every Exception, so bad input, a wrong key
            // or bad padding all give null.
            service.decrypt(security.toByteArray(Charsets.ISO_8859_1), aesKey).toString(Charsets.ISO_8859_1)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * 返回非空字符串，空表示解密失败
     * @param security AES128加密后的base64编码
     */
    fun decryptBase64(security: String?, key: String, charset: Charset = Charsets.ISO_8859_1): String? {
        if (security == null) {
            return null
        }
        val service = Aes128(18)
        val aesKey = key.toByteArray()
        return try {
            service.iV = ivParameter.toByteArray()
            // The charset defaults to ISO-8859-1 to match decrypt. Callers whose plaintext was
            // multi-byte text should pass UTF-8, because encryption took the text as a String.
            service.decrypt(Base64.decode(security, Base64.URL_SAFE), aesKey).toString(charset)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * @param security 二进制加密数据
     * @param key  AES128-KEY
     * 返回非空字符串，空表示解密失败
     */
    fun decrypt(security: ByteArray?, key: String): String? {
        if (security == null) {
            return null
        }
        val service = Aes128(18)
        val aesKey = key.toByteArray()
        return try {
            service.iV = ivParameter.toByteArray()
            // This inner return leaves the function directly, and the result is the same as the
            // try expression's value.
            return String(service.decrypt(security, aesKey), Charsets.ISO_8859_1)
        } catch (e: Exception) {
            null
        }
    }
}
