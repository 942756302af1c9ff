package app.domain

import java.io.FilterOutputStream
import java.io.OutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.atomic.AtomicInteger
import javax.net.SocketFactory

/**
 * Splits the first write of each new socket (a TLS ClientHello) so that its first [strategy] bytes
 * go out alone, then the rest, with TCP_NODELAY; 0 sends it whole.
 */
object SplitSocketPolicy {

    val strategy = AtomicInteger(0)

    fun reset() {
        strategy.set(0)
    }

    val socketFactory: SocketFactory = object : SocketFactory() {
        override fun createSocket(): Socket = SplitSocket()

        override fun createSocket(host: String, port: Int): Socket =
            connected(InetSocketAddress(host, port), null)

        override fun createSocket(host: String, port: Int, localHost: InetAddress, localPort: Int): Socket =
            connected(InetSocketAddress(host, port), InetSocketAddress(localHost, localPort))

        override fun createSocket(host: InetAddress, port: Int): Socket =
            connected(InetSocketAddress(host, port), null)

        override fun createSocket(host: InetAddress, port: Int, localHost: InetAddress, localPort: Int): Socket =
            connected(InetSocketAddress(host, port), InetSocketAddress(localHost, localPort))

        private fun connected(remote: InetSocketAddress, local: InetSocketAddress?): Socket =
            SplitSocket().apply {
                if (local != null) bind(local)
                connect(remote)
            }
    }

    private class SplitSocket : Socket() {
        private var output: OutputStream? = null

        @Synchronized
        override fun getOutputStream(): OutputStream = output ?: object : FilterOutputStream(super.getOutputStream()) {
            private var first = true

            override fun write(b: ByteArray, off: Int, len: Int) {
                val split = strategy.get()
                if (first && split in 1 until len) {
                    tcpNoDelay = true
                    out.write(b, off, split)
                    out.flush()
                    out.write(b, off + split, len - split)
                } else {
                    out.write(b, off, len)
                }
                first = false
            }
        }.also { output = it }
    }
}
