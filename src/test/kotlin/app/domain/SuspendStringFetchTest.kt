package app.domain

import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class SuspendStringFetchTest : ServerTest() {

    @Test
    fun pageBodyOrNullOnFailure() {
        enqueue(200, "<html>page</html>")
        enqueue(404, "missing")

        assertEquals("<html>page</html>", runBlocking { SuspendStringFetch("https://tvwiki3.net/list").run() })
        assertNull(runBlocking { SuspendStringFetch("https://tvwiki3.net/gone").run() })
        assertEquals("/list", requests.remove().path)
    }
}
