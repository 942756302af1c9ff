/*
 * Fetches one TV show from TMDB, with credits, images, videos, watch providers and content ratings
 * appended in the same request, and flattens the JSON into TvDetails. Each nested section is
 * parsed on its own and tolerates its absence. A missing required integer such as id throws, and
 * the catch turns that into null. Genre parsing is delegated to TmdbClient.parseGenres.
 */
package app.domain

import android.util.Log
import okhttp3.Request
import org.json.JSONObject

class TvDetailsFetcher(
    private val tvId: Int,
    private val language: String,
    private val region: String
) {
    suspend fun fetch(): TvDetails? {
        val url = "https://api.themoviedb.org/3/tv/$tvId?api_key=YOUR_TMDB_API_KEY" +
                "&language=$language&append_to_response=aggregate_credits,images,videos,watch/providers,content_ratings" +
                "&region=$region"
        return try {
            val request = Request.Builder().apply { url(url); get() }
            val response = TmdbClient.client.newCall(request.build()).execute()
            // Early returns inside use exit fetch directly and still close the response.
            response.use { resp ->
                if (!resp.isSuccessful) return null
                val jsonString = resp.body?.string()
                if (jsonString.isNullOrEmpty()) return null
                
                val json = JSONObject(jsonString)
                
                val cast = mutableListOf<CastMember>()
                val credits = json.optJSONObject("aggregate_credits")?.optJSONArray("cast")
                if (credits != null) {
                    // At most the first 10 cast entries are kept; with 25 in the response, only
                    // indices 0..9 are read. The character comes from the first role, or is an
                    // empty string when roles is absent.
                    for (i in 0 until minOf(credits.length(), 10)) {
                        val castObj = credits.getJSONObject(i)
                        cast.add(
                            CastMember(
                                name = castObj.optString("name"),
                                character = castObj.optJSONArray("roles")?.optJSONObject(0)?.optString("character") ?: "",
                                profilePath = castObj.optString("profile_path")
                            )
                        )
                    }
                }
                
                val watchProviders = json.optJSONObject("watch/providers")
                // Only flatrate providers for the requested region are read. If region is "US",
                // the path is watch/providers.results.US.flatrate, and any missing level leaves
                // the list empty.
                val providersJson = watchProviders?.optJSONObject("results")?.optJSONObject(region)?.optJSONArray("flatrate")
                val providers = mutableListOf<String>()
                if (providersJson != null) {
                    for (i in 0 until providersJson.length()) {
                        providers.add(providersJson.getJSONObject(i).optString("provider_name"))
                    }
                }
                
                val seasonsJson = json.optJSONArray("seasons")
                val seasons = mutableListOf<SeasonSummary>()
                if (seasonsJson != null) {
                    // Each entry requires season_number through getInt, while episode_count
                    // defaults to 0.
                    for (i in 0 until seasonsJson.length()) {
                        val seasonObj = seasonsJson.getJSONObject(i)
                        seasons.add(
                            SeasonSummary(
                                name = seasonObj.optString("name"),
                                seasonNumber = seasonObj.getInt("season_number"),
                                posterPath = seasonObj.optString("poster_path"),
                                episodeCount = seasonObj.optInt("episode_count", 0)
                            )
                        )
                    }
                }
                
                val contentRatings = json.optJSONObject("content_ratings")?.optJSONArray("results")
                var rating: String? = null
                // The KR rating is preferred; if none is found, or it is blank, the first entry's
                // rating is used. With entries [US: TV-14, KR: 15] the result is 15; with [US:
                // TV-14] alone it is TV-14. An empty results array leaves rating null.
                if (contentRatings != null) {
                    for (i in 0 until contentRatings.length()) {
                        val r = contentRatings.getJSONObject(i)
                        if (r.optString("iso_3166_1") == "KR") {
                            rating = r.optString("rating")
                            break
                        }
                    }
                    if (rating.isNullOrBlank() && contentRatings.length() > 0) {
                        rating = contentRatings.getJSONObject(0).optString("rating")
                    }
                }
                
                var logoPath: String? = null
                val networks = json.optJSONArray("networks")
                // The logo comes from the first network only; with no networks, logoPath stays
                // null.
                if (networks != null && networks.length() > 0) {
                    logoPath = networks.getJSONObject(0).optString("logo_path")
                }
                
                // Missing string keys give empty strings through optString, and the counts and
                // vote average fall back to 0 or 0.0. Only id must be present.
                TvDetails(
                    id = json.getInt("id"),
                    name = json.optString("name"),
                    overview = json.optString("overview"),
                    posterPath = json.optString("poster_path"),
                    backdropPath = json.optString("backdrop_path"),
                    voteAverage = json.optDouble("vote_average", 0.0),
                    firstAirDate = json.optString("first_air_date"),
                    numberOfSeasons = json.optInt("number_of_seasons", 0),
                    numberOfEpisodes = json.optInt("number_of_episodes", 0),
                    genres = TmdbClient.parseGenres(json.optJSONArray("genres")),
                    cast = cast,
                    watchProviders = providers,
                    seasons = seasons,
                    contentRating = rating,
                    logoPath = logoPath,
                    status = json.optString("status")
                )
            }
        } catch (e: Exception) {
            Log.e("TmdbApi", "Get TV details error: ${e.message}")
            null
        }
    }
}
