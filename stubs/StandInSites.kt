// Stand-in for the remote sites that the domain layer calls, which can't be reached here: the
// gateway and the hub page that DomainUpdater names, the site's own domains, and the TMDB API.
// One HTTP server on 127.0.0.1 tells them apart by the Host header; G4 reaches it through the
// system property g4.local. TMDB records are the JSON files under stubs/tmdb, by API path.
package app.stubs

import app.domain.DomainUpdater
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress

class StandInSites(private val domain: String) : AutoCloseable {

    private val records = File("stubs/tmdb")

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    /** host:port, the value for g4.local */
    val address: String get() = "${server.address.hostString}:${server.address.port}"

    init {
        server.createContext("/") { exchange -> exchange.use { answer(it) } }
        server.start()
    }

    private fun answer(exchange: HttpExchange) {
        val host = exchange.requestHeaders.getFirst("Host").orEmpty().substringBefore(':')
        val path = exchange.requestURI.path
        when {
            host == "tvwiki.store" && path == "/" -> {
                exchange.responseHeaders.add("Location", "https://$domain/")
                send(exchange, 302, "")
            }
            host == "xn--9w3b43d58f04atzyznd.com" && path == "/" ->
                send(exchange, 200, "<html><body><a href=\"https://$domain/\">$domain</a></body></html>")
            DomainUpdater.domainPattern.matcher("https://$host/").matches() && path == "/" ->
                send(exchange, 200, "<html><head><title>$host</title></head><body></body></html>")
            host == "api.themoviedb.org" && path.matches(Regex("/3/tv/\\d+(/season/\\d+)?")) -> {
                val record = File(records, "$path.json")
                if (record.isFile) send(exchange, 200, record.readText(), "application/json")
                else send(exchange, 404, "{\"success\":false,\"status_message\":\"Not found: $path\"}", "application/json")
            }
            else -> send(exchange, 404, "Not found")
        }
    }

    private fun send(exchange: HttpExchange, code: Int, body: String, type: String = "text/html; charset=utf-8") {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    override fun close() {
        server.stop(0)
    }
}
