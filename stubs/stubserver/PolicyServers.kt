// Stand-in for the servers the policy library (com.ixtafen.policy) calls: the reachability and
// server-time probe (www.google.com / www.baidu.com), the holiday data (cdn.holidays.example) and
// the real-name verification service (realname.example). One local HTTP server on 127.0.0.1 with
// an ephemeral port; point the library at it with com.ixtafen.policy.util.HttpUtil.serverBase.
package stubserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer

import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.ConcurrentHashMap

import org.json.JSONObject

object PolicyServers {

    /** Holidays by "yyyy-MM-dd". */
    private val holidays = ConcurrentHashMap.newKeySet<String>()

    /** Registered people: ID number to name. */
    private val people = ConcurrentHashMap<String, String>()

    private var server: HttpServer? = null

    fun addHoliday(date: String) {
        holidays.add(date)
    }

    fun addPerson(name: String, idNum: String) {
        people[idNum] = name
    }

    /**
     * Starts the server once; returns its base URL, e.g. "http://127.0.0.1:40123".
     */
    @Synchronized
    fun start(): String {
        val s = server ?: HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).also {
            it.createContext("/") { ex -> probe(ex) }
            it.createContext("/holiday/") { ex -> holiday(ex) }
            it.createContext("/check") { ex -> check(ex) }
            it.start()
            server = it
        }
        return "http://127.0.0.1:${s.address.port}"
    }

    private fun probe(ex: HttpExchange) {
        val format = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
        format.timeZone = TimeZone.getTimeZone("GMT")
        val date = format.format(Date())
        println("PolicyServers probe ${ex.requestMethod} ${ex.requestURI} Date=$date")
        ex.responseHeaders.set("Date", date)
        send(ex, 200, if (ex.requestMethod == "HEAD") null else "")
    }

    /** /holiday/yyyy/MM.json: {"MM-dd": {"holiday": true}, ...}, 404 for a month without any. */
    private fun holiday(ex: HttpExchange) {
        val parts = ex.requestURI.path.removeSuffix(".json").split("/")
        val year = parts.getOrNull(2)
        val month = parts.getOrNull(3)
        val json = JSONObject()
        holidays.filter { it.startsWith("$year-$month-") }
            .forEach { json.put(it.substring(5), JSONObject().put("holiday", true)) }
        println("PolicyServers holiday $year/$month -> ${json.keys().asSequence().toList()}")
        if (json.length() == 0) send(ex, 404, "") else send(ex, 200, json.toString())
    }

    /** /check?name=&idNum=&channel=: passes when the number is registered under that name. */
    private fun check(ex: HttpExchange) {
        val query = (ex.requestURI.rawQuery ?: "").split("&").filter { it.contains("=") }.associate {
            it.substringBefore("=") to URLDecoder.decode(it.substringAfter("="), "UTF-8")
        }
        val pass = query["idNum"] != null && people[query["idNum"]] == query["name"]
        println("PolicyServers check channel=${query["channel"]} pass=$pass")
        send(ex, 200, JSONObject().put("pass", pass).toString())
    }

    private fun send(ex: HttpExchange, code: Int, body: String?) {
        val bytes = body?.toByteArray(Charsets.UTF_8)
        ex.sendResponseHeaders(code, if (bytes == null || bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes != null && bytes.isNotEmpty()) ex.responseBody.write(bytes)
        ex.close()
    }
}
