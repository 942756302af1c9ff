package app.domain

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class DomainUpdaterTest : ServerTest() {

    @Test
    fun refreshHeaderIsFollowedWithCookies() {
        enqueue(200, "", "Refresh" to "0; url=/go?t=abc", "Set-Cookie" to "sid=1; Path=/")
        enqueue(302, "", "Location" to "https://tvwiki9.net/")

        assertEquals("https://tvwiki9.net", runBlocking { DomainUpdater.resolveGatewayDomain() })
        requests.remove()
        val go = requests.remove()
        assertEquals("/go?t=abc", go.path)
        assertEquals("sid=1", go.getHeader("Cookie"))
    }

    @Test
    fun wikimoveCookieGivesDomain() {
        enqueue(200, "", "Set-Cookie" to "wikimove_tgt=tvwiki10.net; Path=/")

        assertEquals("https://tvwiki10.net", runBlocking { DomainUpdater.resolveGatewayDomain() })
        assertEquals(1, requests.size)
    }

    @Test
    fun metaRefreshIsFollowed() {
        enqueue(200, "<meta http-equiv=\"refresh\" content=\"0;url=https://tvwiki.store/go?m=2\">")
        enqueue(200, "", "Set-Cookie" to "wikimove_tgt=tvwiki11.net")

        assertEquals("https://tvwiki11.net", runBlocking { DomainUpdater.resolveGatewayDomain() })
        requests.remove()
        assertEquals("/go?m=2", requests.remove().path)
    }

    @Test
    fun blockedNormalConnectionIsUnreachable() {
        enqueue(403)

        assertFalse(runBlocking { DomainUpdater.isDomainAccessible("https://tvwiki2.net") })
        assertEquals(1, requests.size)
    }

    @Test
    fun splitSocketRetriesReachOrGiveUp() {
        repeat(2) { enqueue(500) }
        enqueue(200, "<html>home</html>")
        enqueue(200, "<html>home</html>")
        assertTrue(runBlocking { DomainUpdater.isDomainAccessible("https://tvwiki2.net") })

        repeat(4) { enqueue(500) }
        assertFalse(runBlocking { DomainUpdater.isDomainAccessible("https://tvwiki2.net") })
        assertEquals(8, requests.size)
        repeat(8) { assertEquals("/", requests.remove().path) }
        assertEquals(0, SplitSocketPolicy.strategy.get())
    }
}
