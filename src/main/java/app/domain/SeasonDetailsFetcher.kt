/*
 * Fetches one TV season from the TMDB season endpoint and maps its JSON into SeasonDetails holding
 * a list of Episode values. The call runs synchronously on the shared TmdbClient.client. An HTTP
 * failure, an empty body or a parsing exception gives null.
 */
package app.domain

import android.util.Log
import okhttp3.Request
import org.json.JSONObject

class SeasonDetailsFetcher(
    private val tvId: Int,
    private val seasonNumber: Int,
    private val language: String
) {
    suspend fun fetch(): SeasonDetails? {
        val url = "https://api.themoviedb.org/3/tv/$tvId/season/$seasonNumber?api_key=YOUR_TMDB_API_KEY&language=$language"
        return try {
            val request = Request.Builder().apply { url(url); get() }
            val response = TmdbClient.client.newCall(request.build()).execute()
            // use closes the response on every path, including the early returns, which leave
            // fetch directly because use is inline.
            response.use { resp ->
                if (!resp.isSuccessful) return null
                val jsonString = resp.body?.string()
                if (jsonString.isNullOrEmpty()) return null
                
                val json = JSONObject(jsonString)
                val episodesJson = json.optJSONArray("episodes")
                val episodes = mutableListOf<Episode>()
                // A missing episodes array yields an empty list, not null; getInt makes an episode
                // without episode_number throw, so the whole fetch returns null.
                if (episodesJson != null) {
                    for (i in 0 until episodesJson.length()) {
                        val epObj = episodesJson.getJSONObject(i)
                        episodes.add(
                            Episode(
                                episodeNumber = epObj.getInt("episode_number"),
                                name = epObj.optString("name"),
                                overview = epObj.optString("overview"),
                                stillPath = epObj.optString("still_path"),
                                airDate = epObj.optString("air_date")
                            )
                        )
                    }
                }
                
                // seasonNumber is taken from the constructor argument, not from the response.
                SeasonDetails(
                    seasonNumber = seasonNumber,
                    name = json.optString("name"),
                    episodes = episodes
                )
            }
        } catch (e: Exception) {
            Log.e("TmdbApi", "Get season details error: ${e.message}")
            null
        }
    }
}
