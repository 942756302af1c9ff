package app.domain

import org.json.JSONArray
import java.util.concurrent.TimeUnit

object TmdbClient {

    val client = G4.y(G4.x().apply {
        a(10L, TimeUnit.SECONDS)
        e(10L, TimeUnit.SECONDS)
    })

    /** Each genre's name, in order; an empty list for null */
    fun parseGenres(genres: JSONArray?): List<String> {
        if (genres == null) return emptyList()
        return (0 until genres.length()).map { genres.getJSONObject(it).optString("name") }
    }
}
