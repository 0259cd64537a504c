/*
 * Tests HttpUtil against two local servers on free ports: an HTTP server with three fixed paths,
 * and a raw socket that answers once with a chunked body that never ends. String and JSON fetches
 * must give null for an error status or a body that is not JSON. File downloads must leave the
 * target unchanged unless the whole body arrived, must call the callback with the URL on success,
 * and must still land when the target folder does not exist yet. Both servers are shut in
 * tearDown.
 */
package com.ixtafen.util

import android.app.Application
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class HttpUtilTest {
    // /json answers JSON, /text plain text, /missing 404
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        mapOf("/json" to """{"a":"é"}""", "/text" to "plain", "/missing" to "gone").forEach { (path, body) ->
            createContext(path) { ex ->
                val bytes = body.toByteArray(Charsets.UTF_8)
                // The length is the UTF-8 byte count, not the character count: the é takes two
                // bytes, so the JSON body is 10 bytes for 9 characters.
                ex.sendResponseHeaders(if (path == "/missing") 404 else 200, bytes.size.toLong())
                ex.responseBody.write(bytes)
                ex.close()
            }
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

    // Answers one request with a chunked body that breaks off after its first chunk
    private val cut = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).also { s ->
        thread(isDaemon = true) {
            s.accept().use {
                // The request is read once before answering; when use closes the socket, the body
                // ends after the 4-byte chunk part with no closing zero-size chunk.
                it.getInputStream().read(ByteArray(4096))
                it.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n4\r\npart\r\n".toByteArray())
            }
        }
    }

    @After
    fun tearDown() {
        server.stop(0)
        cut.close()
    }

    @Test
    fun getHttpStringAndJson() {
        assertEquals("""{"a":"é"}""", HttpUtil.getHttpString("$base/json"))
        assertEquals("é", HttpUtil.getJson("$base/json")!!.getString("a"))
        // /text answers 200 but is not JSON, so getJson gives null; /missing answers 404, so
        // getHttpString gives null even though a body was sent.
        assertNull(HttpUtil.getJson("$base/text"))
        assertNull(HttpUtil.getHttpString("$base/missing"))
    }

    @Test
    fun getFileReplacesOnlyAfterWholeBody() {
        val context = RuntimeEnvironment.getApplication()
        val file = File(context.filesDir, "data.json").apply { writeText("old") }
        assertFalse(HttpUtil.getFile("$base/missing", file, context))
        assertFalse(HttpUtil.getFile("http://127.0.0.1:${cut.localPort}/", file, context))
        // Neither the 404 nor the broken-off body touched the file, which still holds old.
        assertEquals("old", file.readText())
        val reported = ArrayList<String>()
        // The callback gets the downloaded URL once, and only on success.
        assertTrue(HttpUtil.getFile("$base/json", file, context) { reported.add(it) })
        assertEquals("""{"a":"é"}""", file.readText())
        assertEquals(listOf("$base/json"), reported)
        // The rename fails here (no such folder yet), so the download is copied over.
        val nested = File(context.filesDir, "new/data.json")
        assertTrue(HttpUtil.getFile("$base/text", nested, context))
        assertEquals("plain", nested.readText())
    }
}
