package app.domain

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class TvDetailsFetcherTest : ServerTest() {

    private fun show(ratings: String, id: String = "\"id\":7,"): String {
        val cast = (1..11).joinToString(",") {
            if (it == 2) """{"name":"Actor 2"}"""
            else """{"name":"Actor $it","roles":[{"character":"Role $it"},{"character":"Cameo"}],"profile_path":"/a$it.jpg"}"""
        }
        return """{$id"name":"Show","overview":"About","poster_path":"/p.jpg","backdrop_path":"/b.jpg",
            "vote_average":8.5,"first_air_date":"2020-01-31","number_of_seasons":2,"number_of_episodes":16,
            "status":"Ended","genres":[{"id":18,"name":"Drama"},{"id":80,"name":"Crime"}],
            "aggregate_credits":{"cast":[$cast]},
            "watch/providers":{"results":{"US":{"flatrate":[{"provider_name":"StreamUS"}]},
                "KR":{"flatrate":[{"provider_name":"StreamA"},{"provider_name":"StreamB"}],"buy":[{"provider_name":"Shop"}]}}},
            "seasons":[{"name":"Specials","season_number":0,"poster_path":"/s0.jpg"},
                {"name":"Season 1","season_number":1,"poster_path":"/s1.jpg","episode_count":8}],
            "content_ratings":{"results":$ratings},
            "networks":[{"logo_path":"/net1.png"},{"logo_path":"/net2.png"}]}"""
    }

    private fun fetch() = runBlocking { TvDetailsFetcher(7, "ko-KR", "KR").fetch() }

    @Test
    fun fullResponseGivesDetails() {
        enqueue(200, show("""[{"iso_3166_1":"US","rating":"TV-14"},{"iso_3166_1":"KR","rating":"15"}]"""))

        val details = fetch()!!
        assertEquals(
            TvDetails(
                7, "Show", "About", "/p.jpg", "/b.jpg", 8.5, "2020-01-31", 2, 16,
                listOf("Drama", "Crime"),
                (1..10).map {
                    if (it == 2) CastMember("Actor 2", "", "") else CastMember("Actor $it", "Role $it", "/a$it.jpg")
                },
                listOf("StreamA", "StreamB"),
                listOf(SeasonSummary("Specials", 0, "/s0.jpg", 0), SeasonSummary("Season 1", 1, "/s1.jpg", 8)),
                "15", "/net1.png", "Ended"
            ),
            details
        )
        val request = requests.remove()
        assertEquals("api.themoviedb.org", request.getHeader("Host"))
        assertEquals("/3/tv/7", request.requestUrl!!.encodedPath)
        assertEquals("KR", request.requestUrl!!.queryParameter("region"))
    }

    @Test
    fun blankKrRatingFallsBackToFirst() {
        enqueue(200, show("""[{"iso_3166_1":"US","rating":"TV-14"},{"iso_3166_1":"KR","rating":""}]"""))

        assertEquals("TV-14", fetch()!!.contentRating)
    }

    @Test
    fun responseWithoutIdGivesNull() {
        enqueue(200, show("[]", id = ""))

        assertNull(fetch())
    }
}
