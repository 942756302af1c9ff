// Stand-in for the app's minified HTTP client (G4 and its one-letter members): each name hands on to
// OkHttp 4, so the objects are OkHttp's own. With the system property g4.local set to host:port,
// every client built by G4.y sends its requests to http://host:port instead, keeping the original
// host in the Host header, so that the fixed hosts the code names can be served on this machine.
package app.domain

import okhttp3.Call
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import java.util.concurrent.TimeUnit

object G4 {
    fun x(): OkHttpClient.Builder = OkHttpClient.Builder()

    fun y(builder: OkHttpClient.Builder): OkHttpClient = builder.addInterceptor(local).build()

    fun A(): Request.Builder = Request.Builder()

    fun A_2(): Request.Builder = Request.Builder()

    object E {
        fun b(response: Response, name: String): String? = response.header(name)
    }

    private val local = Interceptor { chain ->
        val request = chain.request()
        val target = System.getProperty("g4.local")
        if (target.isNullOrEmpty()) return@Interceptor chain.proceed(request)
        val url = request.url.newBuilder()
            .scheme("http")
            .host(target.substringBeforeLast(':'))
            .port(target.substringAfterLast(':').toInt())
            .build()
        chain.proceed(request.newBuilder().url(url).header("Host", request.url.host).build())
    }
}

fun OkHttpClient.Builder.a(timeout: Long, unit: TimeUnit): OkHttpClient.Builder = connectTimeout(timeout, unit)

fun OkHttpClient.Builder.e(timeout: Long, unit: TimeUnit): OkHttpClient.Builder = readTimeout(timeout, unit)

var OkHttpClient.Builder.h: Boolean
    get() = build().followRedirects
    set(value) {
        followRedirects(value)
    }

var OkHttpClient.Builder.i: Boolean
    get() = build().followSslRedirects
    set(value) {
        followSslRedirects(value)
    }

fun Request.Builder.F(url: String): Request.Builder = url(url)

fun Request.Builder.w(name: String, value: String): Request.Builder = header(name, value)

fun Request.Builder.p(): Request.Builder = get()

fun Request.Builder.f(): Request = build()

fun OkHttpClient.a(request: Request): Call = newCall(request)

fun Call.f(): Response = execute()

fun Response.e(): Boolean = isSuccessful

val Response.r: Int get() = code

val Response.t: Headers get() = headers

val Response.u: ResponseBody? get() = body

fun ResponseBody.o(): String = string()

fun Headers.i(): List<String> = values("Set-Cookie")
