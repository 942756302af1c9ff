package app.domain

import app.stubs.LocalProxy
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.concurrent.LinkedBlockingQueue

/** Answers every HTTPS request of the code under test, through LocalProxy, with the enqueued responses. */
@RunWith(RobolectricTestRunner::class)
abstract class ServerTest {
    private val responses = QueueDispatcher().apply { setFailFast(true) }

    /** The requests answered, in order */
    val requests = LinkedBlockingQueue<RecordedRequest>()

    private lateinit var server: MockWebServer

    @Before
    fun startServer() {
        server = LocalProxy.start { requests.add(it); responses.dispatch(it) }
    }

    @After
    fun stopServer() {
        server.shutdown()
    }

    fun enqueue(code: Int, body: String = "", vararg headers: Pair<String, String>) {
        responses.enqueueResponse(MockResponse().setResponseCode(code).setBody(body).apply {
            headers.forEach { addHeader(it.first, it.second) }
        })
    }
}
