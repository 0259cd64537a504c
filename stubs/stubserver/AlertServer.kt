// Stand-in for the alert service that com.ixtafen.alert.EwAlertSDK posts to
// (dms.alert-service.example): issues a token for the client credentials it was made with, renews
// a token it issued, and accepts an alarm only with a valid Bearer token, recording it. One local
// HTTP server on 127.0.0.1 with an ephemeral port; point the library at it with
// com.ixtafen.alert.util.HttpUtil.baseUrl.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.LinkedBlockingQueue

import org.json.JSONObject

class AlertServer(private val appId: String, private val appSecret: String, private val tokenLifetime: Long = 3600000L) {

    /** Issued tokens to their expiry, epoch milliseconds. */
    private val tokens = ConcurrentHashMap<String, Long>()

    /** Each request as "path code", in arrival order. */
    val calls = LinkedBlockingQueue<String>()

    /** The accepted alarms, in arrival order. */
    val alarms = LinkedBlockingQueue<JSONObject>()

    private var server: HttpServer? = null

    /** Starts the server; returns its base URL, e.g. "http://127.0.0.1:40123". */
    fun start(): String {
        val s = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        s.createContext("/token") { ex -> token(ex) }
        s.createContext("/renew-token") { ex -> renew(ex) }
        s.createContext("/alarm") { ex -> alarm(ex) }
        s.start()
        server = s
        return "http://127.0.0.1:${s.address.port}"
    }

    fun stop() {
        server?.stop(0)
    }

    private fun token(ex: HttpExchange) {
        val body = JSONObject(ex.requestBody.reader(Charsets.UTF_8).readText())
        val valid = body.optString("grant_type") == "client_credentials" &&
            body.optString("app_id") == appId && body.optString("app_secret") == appSecret
        answer(ex, if (valid) issue() else null, "app_id=${body.optString("app_id")}")
    }

    private fun renew(ex: HttpExchange) {
        val old = JSONObject(ex.requestBody.reader(Charsets.UTF_8).readText()).optString("access_token")
        answer(ex, if (tokens.remove(old) != null) issue() else null, "old=$old")
    }

    private fun alarm(ex: HttpExchange) {
        val body = ex.requestBody.reader(Charsets.UTF_8).readText()
        val token = ex.requestHeaders.getFirst("Authorization")?.removePrefix("Bearer ")
        val valid = (tokens[token] ?: 0L) > System.currentTimeMillis()
        if (valid) alarms.add(JSONObject(body))
        answer(ex, if (valid) JSONObject() else null, body)
    }

    private fun issue(): JSONObject {
        val token = UUID.randomUUID().toString()
        val expiredAt = System.currentTimeMillis() + tokenLifetime
        tokens[token] = expiredAt
        return JSONObject().put("data", JSONObject().put("access_token", token).put("expired_at", expiredAt))
    }

    private fun answer(ex: HttpExchange, json: JSONObject?, detail: String) {
        val code = if (json == null) 401 else 200
        println("AlertServer ${ex.requestURI.path} $code $detail")
        calls.add("${ex.requestURI.path} $code")
        val bytes = (json ?: JSONObject().put("error", "unauthorized")).toString().toByteArray(Charsets.UTF_8)
        ex.sendResponseHeaders(code, bytes.size.toLong())
        ex.responseBody.write(bytes)
        ex.close()
    }
}
