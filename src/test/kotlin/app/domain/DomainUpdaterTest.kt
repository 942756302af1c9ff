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
        server.takeRequest()
        val go = server.takeRequest()
        assertEquals("/go?t=abc", go.path)
        assertEquals("sid=1", go.getHeader("Cookie"))
    }

    @Test
    fun wikimoveCookieGivesDomain() {
        enqueue(200, "", "Set-Cookie" to "wikimove_tgt=tvwiki10.net; Path=/")

        assertEquals("https://tvwiki10.net", runBlocking { DomainUpdater.resolveGatewayDomain() })
        assertEquals(1, server.requestCount)
    }

    @Test
    fun metaRefreshIsFollowed() {
        enqueue(200, "<meta http-equiv=\"refresh\" content=\"0;url=https://tvwiki.store/go?m=2\">")
        enqueue(200, "", "Set-Cookie" to "wikimove_tgt=tvwiki11.net")

        assertEquals("https://tvwiki11.net", runBlocking { DomainUpdater.resolveGatewayDomain() })
        server.takeRequest()
        assertEquals("/go?m=2", server.takeRequest().path)
    }

    @Test
    fun blockedNormalConnectionIsUnreachable() {
        enqueue(403)
        enqueue(403)

        assertFalse(runBlocking { DomainUpdater.isDomainAccessible("https://tvwiki2.net") })
        assertEquals(2, server.requestCount)
    }

    @Test
    fun splitSocketRetriesReachOrGiveUp() {
        repeat(3) { enqueue(500) }
        enqueue(200, "<html>home</html>")
        enqueue(200, "<html>home</html>")
        assertTrue(runBlocking { DomainUpdater.isDomainAccessible("https://tvwiki2.net") })

        repeat(5) { enqueue(500) }
        assertFalse(runBlocking { DomainUpdater.isDomainAccessible("https://tvwiki2.net") })
        assertEquals(10, server.requestCount)
        repeat(10) { assertEquals("/", server.takeRequest().path) }
        assertEquals(0, SplitSocketPolicy.strategy.get())
    }
}
