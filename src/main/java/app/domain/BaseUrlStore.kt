package app.domain

import okhttp3.OkHttpClient
import okhttp3.Request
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
    val directClient = builder().proxy(Proxy.NO_PROXY).build()

    val normalClient = builder().build()

    /** Sends the first write of each connection split as SplitSocketPolicy.strategy says */
    val splitSocketClient = builder().socketFactory(SplitSocketPolicy.socketFactory).build()

    private fun builder(): OkHttpClient.Builder = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS)

    /** The body of url on success; null on a failed response or an I/O error */
    fun fetchHtml(url: String): String? = try {
        normalClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (response.isSuccessful) response.body?.string() else null
        }
    } catch (e: IOException) {
        null
    }
}
