/*
 * Serves a 100,000-byte video from a JDK HttpServer and fetches it through Proxy's local URLs
 * three times: in full, in full again, and from byte 90,000. The origin counts its hits and
 * records the X-Token header it receives. This shows that Proxy forwards the headers passed to
 * getProxy and answers the repeat and the range without a second origin request. It also shows
 * that Proxy replies 502 when the origin gives 404.
 */
package com.cysavan.publiclib.video.cache

import com.sun.net.httpserver.HttpServer
import java.net.HttpURLConnection
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.atomic.AtomicInteger
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ProxyTest {

    /**
     * The bytes vary with position, so a reply that starts at the wrong offset fails
     * assertArrayEquals.
     */
    private val video = ByteArray(100_000) { (it * 31 % 251).toByte() }
    private val originHits = AtomicInteger()
    private var tokenSeen: String? = null
    /**
     * Port 0 lets the system choose a free port, which base reads back from origin.address.
     */
    private val origin = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            if (exchange.requestURI.path == "/video.mp4") {
                originHits.incrementAndGet()
                tokenSeen = exchange.requestHeaders.getFirst("X-Token")
                exchange.responseHeaders.add("Content-Type", "video/mp4")
                exchange.sendResponseHeaders(200, video.size.toLong())
                exchange.responseBody.use { it.write(video) }
            } else {
                // A length of -1 sends the 404 with no body.
                exchange.sendResponseHeaders(404, -1)
                exchange.close()
            }
        }
        start()
    }
    private val base = "http://127.0.0.1:${origin.address.port}"
    private val proxy = Proxy.getProxy(RuntimeEnvironment.getApplication(), mapOf("X-Token" to "t1"))

    @After
    fun stop() {
        proxy.shutdown()
        origin.stop(0)
    }

    /**
     * Rewrites the origin URL into the proxy's URL; a Range header is added only when one is
     * given.
     */
    private fun open(url: String, range: String? = null) =
        (URL(proxy.getProxyUrl(url)).openConnection() as HttpURLConnection).apply {
            range?.let { setRequestProperty("Range", it) }
        }

    @Test
    fun servesFromOriginThenFromDiskCacheAndReportsMissingFiles() {
        val first = open("$base/video.mp4")
        assertEquals(200, first.responseCode)
        assertArrayEquals(video, first.inputStream.use { it.readBytes() })
        assertEquals("t1", tokenSeen)

        val again = open("$base/video.mp4")
        assertArrayEquals(video, again.inputStream.use { it.readBytes() })
        assertEquals("video/mp4", again.contentType)
        // The hit count is still 1, so the second full body came from the proxy's cache.
        assertEquals(1, originHits.get())

        val part = open("$base/video.mp4", "bytes=90000-")
        // The partial reply holds the last 10,000 bytes, 90,000 through 99,999.
        assertEquals(206, part.responseCode)
        assertArrayEquals(video.copyOfRange(90_000, video.size), part.inputStream.use { it.readBytes() })
        assertEquals(1, originHits.get())

        assertEquals(502, open("$base/missing.mp4").responseCode)
    }
}
