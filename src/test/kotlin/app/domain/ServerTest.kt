package app.domain

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Points every G4 client at a MockWebServer through g4.local. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    val server = MockWebServer()

    @Before
    fun startServer() {
        server.start()
        System.setProperty("g4.local", "${server.hostName}:${server.port}")
    }

    @After
    fun stopServer() {
        System.clearProperty("g4.local")
        server.shutdown()
    }

    fun enqueue(code: Int, body: String = "", vararg headers: Pair<String, String>) {
        server.enqueue(MockResponse().setResponseCode(code).setBody(body).apply {
            headers.forEach { addHeader(it.first, it.second) }
        })
    }
}
