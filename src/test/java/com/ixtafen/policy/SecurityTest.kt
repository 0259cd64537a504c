/*
 * Round-trip checks of the AES and RSA helpers under Robolectric with a plain Application. The AES
 * test pairs every encrypt form (string, bytes, Base64) with its decrypt under one key, and
 * expects a wrong or short key to give null rather than throw. The RSA test writes a new key pair
 * to two byte streams, reloads each half from those bytes, and expects only the matching private
 * key to recover the text.
 */
package com.ixtafen.policy

import android.app.Application
import com.ixtafen.policy.security.AES128Helper
import com.ixtafen.policy.security.RivestShamirAdleman
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.ByteArrayOutputStream
import java.security.GeneralSecurityException

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SecurityTest {
    /**
     * Sixteen characters, the AES-128 key length; wrongKey has the same length, so its failures
     * come from its content and not its size.
     */
    private val key = "0123456789abcdef"
    private val wrongKey = "fedcba9876543210"
    private val text = "user_birthday=20120315"

    @Test
    fun aesRoundTripsAndAWrongKeyFails() {
        val encrypted = AES128Helper.encrypt(text, key)
        assertNotEquals(text, encrypted)
        assertEquals(text, AES128Helper.decrypt(encrypted, key))
        assertEquals(text, AES128Helper.decrypt(AES128Helper.encryptReturnBytes(text, key), key))
        val base64 = AES128Helper.encryptBase64(text, key)
        assertEquals(text, AES128Helper.decryptBase64(base64, key))
        assertNull(AES128Helper.decryptBase64(base64, wrongKey))
        assertNull(AES128Helper.decrypt(encrypted, wrongKey))
        assertNull(AES128Helper.encrypt(text, "short"))
    }

    @Test
    fun rsaKeysWrittenAndLoadedDecrypt() {
        val keys = RivestShamirAdleman.generateKey(1024)
        val public = ByteArrayOutputStream()
        val private = ByteArrayOutputStream()
        keys.write(public, private)
        val cipher = RivestShamirAdleman.encrypt(RivestShamirAdleman.loadPublicKey(public.toByteArray()), text.toByteArray())
        val plain = RivestShamirAdleman.decrypt(RivestShamirAdleman.loadPrivateKey(private.toByteArray()), cipher)
        assertArrayEquals(text.toByteArray(), plain)
        val otherKey = RivestShamirAdleman.generateKey(1024).privateKey
        // bad padding, or a block too large for the other modulus
        assertThrows(GeneralSecurityException::class.java) { RivestShamirAdleman.decrypt(otherKey, cipher) }
    }
}
