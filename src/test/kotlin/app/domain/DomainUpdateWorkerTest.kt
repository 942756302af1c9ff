package app.domain

import android.content.Context
import com.example.wiki.data.local.DomainRepository
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.robolectric.RuntimeEnvironment

class DomainUpdateWorkerTest : ServerTest() {
    private val context: Context = RuntimeEnvironment.getApplication()

    private fun check(force: Boolean = true) =
        runBlocking { DomainUpdateWorker(context, force, DomainRepository(context)).checkAndUpdate() }

    private fun savedDomain() =
        context.getSharedPreferences("domain_prefs", Context.MODE_PRIVATE).getString("domain", null)

    @Before
    fun currentDomain() {
        BaseUrlStore.setBaseUrl("https://tvwiki1.net")
    }

    @Test
    fun forcedCheckSavesNewReachableDomain() {
        enqueue(302, "", "Location" to "https://tvwiki42.net/")
        enqueue(200, "<html>home</html>")
        enqueue(200, "<html>home</html>")

        assertEquals("https://tvwiki42.net", check())
        assertEquals("https://tvwiki42.net", BaseUrlStore.getBaseUrl())
        assertEquals("https://tvwiki42.net", savedDomain())
        assertEquals("tvwiki.store", requests.remove().getHeader("Host"))
        assertEquals("tvwiki42.net", requests.remove().getHeader("Host"))
    }

    @Test
    fun unforcedCheckWithin30MinutesMakesNoRequest() {
        context.getSharedPreferences("domain_updater_prefs", Context.MODE_PRIVATE).edit()
            .putLong("last_check_time", System.currentTimeMillis() - 60_000).commit()

        assertNull(check(force = false))
        assertEquals(0, requests.size)
    }

    @Test
    fun sameDomainIsNotSaved() {
        BaseUrlStore.setBaseUrl("https://tvwiki42.net/")
        enqueue(302, "", "Location" to "https://TVWIKI42.net")
        enqueue(200, "<html>home</html>")
        enqueue(200, "<html>home</html>")

        assertNull(check())
        assertNull(savedDomain())
    }

    @Test
    fun emptyGatewayFallsBackToHub() {
        enqueue(200)
        enqueue(200, "<a href=\"https://tvwiki43.net/\">site</a>")
        enqueue(200, "<html>home</html>")
        enqueue(200, "<html>home</html>")

        assertEquals("https://tvwiki43.net", check())
        requests.remove()
        assertEquals("xn--9w3b43d58f04atzyznd.com", requests.remove().getHeader("Host"))
    }
}
