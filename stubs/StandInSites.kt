// Stand-in for the remote sites that the domain layer calls, which can't be reached here: the
// gateway and the hub page that DomainUpdater names, the site's own domains, and the TMDB API.
// LocalProxy plays them all with one MockWebServer on 127.0.0.1, as the HTTPS proxy of the JVM:
// it points the proxy settings (https.proxyHost, https.proxyPort) at that server and the trust
// store (javax.net.ssl.trustStore) at a certificate made here for those hosts, so the code's own
// OkHttp clients reach it unchanged. StandInSites tells the sites apart by the Host header; TMDB
// records are the JSON files under stubs/tmdb, by API path.
package app.stubs

import app.domain.DomainUpdater
import okhttp3.Protocol
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okhttp3.mockwebserver.SocketPolicy
import okhttp3.tls.HandshakeCertificates
import okhttp3.tls.HeldCertificate
import java.io.File
import java.net.InetAddress
import java.security.KeyStore

class StandInSites(private val domain: String) : AutoCloseable {

    private val records = File("stubs/tmdb")

    private val server = LocalProxy.start(::answer)

    private fun answer(request: RecordedRequest): MockResponse {
        val host = request.getHeader("Host").orEmpty().substringBefore(':')
        val path = request.requestUrl!!.encodedPath
        return when {
            host == "tvwiki.store" && path == "/" ->
                response(302, "").addHeader("Location", "https://$domain/")
            host == "xn--9w3b43d58f04atzyznd.com" && path == "/" ->
                response(200, "<html><body><a href=\"https://$domain/\">$domain</a></body></html>")
            DomainUpdater.domainPattern.matcher("https://$host/").matches() && path == "/" ->
                response(200, "<html><head><title>$host</title></head><body></body></html>")
            host == "api.themoviedb.org" && path.matches(Regex("/3/tv/\\d+(/season/\\d+)?")) -> {
                val record = File(records, "$path.json")
                if (record.isFile) response(200, record.readText(), "application/json")
                else response(404, "{\"success\":false,\"status_message\":\"Not found: $path\"}", "application/json")
            }
            else -> response(404, "Not found")
        }
    }

    private fun response(code: Int, body: String, type: String = "text/html; charset=utf-8") =
        MockResponse().setResponseCode(code).setHeader("Content-Type", type).setBody(body)

    override fun close() {
        server.shutdown()
    }
}

object LocalProxy {

    private val certificate = HeldCertificate.Builder()
        .addSubjectAlternativeName("*.net")
        .addSubjectAlternativeName("tvwiki.store")
        .addSubjectAlternativeName("xn--9w3b43d58f04atzyznd.com")
        .addSubjectAlternativeName("api.themoviedb.org")
        .build()

    private val trustStore = File.createTempFile("stand-in", ".p12").apply {
        deleteOnExit()
        val store = KeyStore.getInstance("PKCS12")
        store.load(null, null)
        store.setCertificateEntry("stand-in", certificate.certificate)
        outputStream().use { store.store(it, "stand-in".toCharArray()) }
    }

    private val tunnel = MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END)

    /** Starts the proxy: each CONNECT opens a TLS tunnel, and answer gives the response to each request in it */
    fun start(answer: (RecordedRequest) -> MockResponse): MockWebServer = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = if (request.method == "CONNECT") tunnel else answer(request)

            override fun peek() = tunnel
        }
        useHttps(HandshakeCertificates.Builder().heldCertificate(certificate).build().sslSocketFactory(), true)
        protocols = listOf(Protocol.HTTP_1_1)
        start(InetAddress.getLoopbackAddress(), 0)
        System.setProperty("https.proxyHost", InetAddress.getLoopbackAddress().hostAddress)
        System.setProperty("https.proxyPort", port.toString())
        System.setProperty("javax.net.ssl.trustStore", trustStore.path)
        System.setProperty("javax.net.ssl.trustStorePassword", "stand-in")
    }
}
