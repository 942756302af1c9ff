package app.domain

import okhttp3.OkHttpClient
import org.json.JSONArray
import java.util.concurrent.TimeUnit

object TmdbClient {

    val client = OkHttpClient.Builder()
        .connectTimeout(10L, TimeUnit.SECONDS)
        .readTimeout(10L, TimeUnit.SECONDS)
        .build()

    /** Each genre's name, in order; an empty list for null */
    fun parseGenres(genres: JSONArray?): List<String> {
        if (genres == null) return emptyList()
        return (0 until genres.length()).map { genres.getJSONObject(it).optString("name") }
    }
}
