package app.domain

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SeasonDetailsFetcherTest : ServerTest() {

    private fun fetch() = runBlocking { SeasonDetailsFetcher(7, 2, "ko-KR").fetch() }

    @Test
    fun episodesInOrderWithConstructorSeason() {
        enqueue(200, """{"season_number":9,"name":"Season 2","episodes":[
            {"episode_number":1,"name":"One","overview":"First","still_path":"/e1.jpg","air_date":"2021-01-01"},
            {"episode_number":2,"name":"Two"}]}""")

        assertEquals(
            SeasonDetails(
                2, "Season 2",
                listOf(Episode(1, "One", "First", "/e1.jpg", "2021-01-01"), Episode(2, "Two", "", "", ""))
            ),
            fetch()
        )
        assertEquals("/3/tv/7/season/2", requests.remove().requestUrl!!.encodedPath)
    }

    @Test
    fun episodeWithoutNumberGivesNull() {
        enqueue(200, """{"name":"Season 2","episodes":[{"episode_number":1},{"name":"Lost"}]}""")

        assertNull(fetch())
    }
}
