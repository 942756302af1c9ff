package app.domain

import okhttp3.OkHttpClient
import java.io.IOException
import java.net.Proxy
import java.util.concurrent.TimeUnit

/**
 * The site's current base URL, held in memory, and the clients that reach it.
 */
object BaseUrlStore {

    @Volatile
    private var baseUrl = "https://tvwiki1.net"

    fun getBaseUrl(): String = baseUrl

    fun setBaseUrl(url: String) {
        baseUrl = url
    }

    /** Connects without any proxy */
    val directClient = G4.y(builder().proxy(Proxy.NO_PROXY))

    val normalClient = G4.y(builder())

    /** Sends the first write of each connection split as SplitSocketPolicy.strategy says */
    val splitSocketClient = G4.y(builder().socketFactory(SplitSocketPolicy.socketFactory))

    private fun builder(): OkHttpClient.Builder = G4.x().apply {
        a(10L, TimeUnit.SECONDS)
        e(10L, TimeUnit.SECONDS)
    }

    /** The body of url on success; null on a failed response or an I/O error */
    fun fetchHtml(url: String): String? = try {
        normalClient.a(G4.A().apply { F(url) }.f()).f().use { response ->
            if (response.e()) response.u?.o() else null
        }
    } catch (e: IOException) {
        null
    }
}
