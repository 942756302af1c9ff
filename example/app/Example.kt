package app

import android.content.Context
import app.domain.BaseUrlStore
import app.domain.DomainUpdateWorker
import app.domain.SeasonDetailsFetcher
import app.domain.SuspendStringFetch
import app.domain.TvDetailsFetcher
import app.stubs.StandInSites
import com.example.wiki.data.local.DomainRepository
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Runs every job against the stand-in sites, with Robolectric as the Android host:
 * mvn -B -ntp test -Dtest=Example [-Ddomain=tvwiki2.net -Dtv=100 -Dseason=1 -Dlanguage=ko-KR -Dregion=KR]
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val domain = System.getProperty("domain", "tvwiki2.net")
        val tv = System.getProperty("tv", "100").toInt()
        val season = System.getProperty("season", "1").toInt()
        val language = System.getProperty("language", "ko-KR")
        val region = System.getProperty("region", "KR")
        StandInSites(domain).use {
            val context: Context = RuntimeEnvironment.getApplication()
            runBlocking {
                println("Domain update: ${DomainUpdateWorker(context, true, DomainRepository(context)).checkAndUpdate()}")
                println("Base URL: ${BaseUrlStore.getBaseUrl()}")
                println("TV details: ${TvDetailsFetcher(tv, language, region).fetch()}")
                println("Season details: ${SeasonDetailsFetcher(tv, season, language).fetch()}")
                println("Page: ${SuspendStringFetch(BaseUrlStore.getBaseUrl()).run()}")
            }
        }
    }
}
