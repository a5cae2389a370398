/*
 * Serves a fixed body from a local JDK HttpServer and checks that WeChatNetworkFile returns it
 * whole, turns a 404 or a refused connection into an empty array, and rejects an Int source with
 * IllegalArgumentException. Each test instance starts its own server, which the After method
 * stops.
 */
package com.galrenor.fluwx.io

import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.ServerSocket
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WeChatNetworkFileTest {
    /**
     * Four million bytes, far more than one buffer holds, so a read that stops early or drops a
     * chunk fails the comparison.
     */
    private val bytes = ByteArray(4_000_000) { it.toByte() }
    /**
     * Port 0 lets the system pick a free port, read back through server.address.port; a backlog of
     * 0 means the system default.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/image.png") 200 else 404, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        start()
    }

    @After
    fun stop() = server.stop(0)

    private fun read(url: String) = runBlocking { WeChatNetworkFile(url, ".png").readByteArray() }

    @Test
    fun readsTheServedBytesWhole() {
        assertArrayEquals(bytes, read("http://127.0.0.1:${server.address.port}/image.png"))
    }

    @Test
    fun failuresGiveAnEmptyArrayAndOtherSourcesAreRefused() {
        assertEquals(0, read("http://127.0.0.1:${server.address.port}/missing.png").size)
        // the 404 was closed, so the server is free again
        assertArrayEquals(bytes, read("http://127.0.0.1:${server.address.port}/image.png"))
        // The port is taken and released at once, so nothing listens on it and the connection is
        // refused.
        val closedPort = ServerSocket(0).use { it.localPort }
        assertEquals(0, read("http://127.0.0.1:$closedPort/image.png").size)
        assertThrows(IllegalArgumentException::class.java) { WeChatNetworkFile(42, ".png") }
    }
}
