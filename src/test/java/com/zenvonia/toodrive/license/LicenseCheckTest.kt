/*
 * Tests how licence validation failures map to lock reasons, and when validation retries. An
 * in-process loopback HTTP server answers with a status the test can change and counts each
 * request. The test points "toodrive.polar.api" at it, loads a saved key, and drives car connect
 * and disconnect events. It advances the main looper's clock to check that a refusal is not
 * retried, that a server error retries while connected, and that retries stop once disconnected.
 */
package com.zenvonia.toodrive.license

import android.content.Context
import android.os.Looper
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class LicenseCheckTest {
    /** A licence server whose answer the test sets, counting the requests it gets. */
    @Volatile private var status = 404
    private val hits = AtomicInteger()
    /**
     * Port 0 takes a free ephemeral port on loopback.
     */
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
        createContext("/") { exchange ->
            hits.incrementAndGet()
            val body = (if (status == 404) """{"error":"ResourceNotFound"}""" else "{}").toByteArray()
            exchange.sendResponseHeaders(status, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        start()
    }
    private val looper = shadowOf(Looper.getMainLooper())

    @After
    fun stop() { server.stop(0); System.clearProperty("toodrive.polar.api") }

    private fun pointAt(port: Int) =
        System.setProperty("toodrive.polar.api", "http://${InetAddress.getLoopbackAddress().hostAddress}:$port/")

    /**
     * Polls for about 5 s (250 × 20 ms), running main-looper tasks between checks, then asserts so
     * a timeout fails with the actual state.
     */
    private fun awaitLocked(reason: License.Reason) {
        repeat(250) {
            if (License.state != License.State.LOCKED || License.reason != reason) { Thread.sleep(20); looper.idle() }
        }
        assertEquals(License.State.LOCKED, License.state)
        assertEquals(reason, License.reason)
    }

    @Test
    fun validateFailuresMapToReasonsAndOnlyNetworkAndServerFailuresRetryWhileConnected() {
        val app = RuntimeEnvironment.getApplication()
        // A saved key and activation make load report SAVED instead of a trial.
        app.getSharedPreferences("toodrive.license", Context.MODE_PRIVATE).edit()
            .putString("key", "TOODRIVE-KEY").putString("activation", "act-1").commit()
        License.load(app)
        assertEquals(License.State.SAVED, License.state)
        pointAt(server.address.port)

        License.onCarConnected()
        awaitLocked(License.Reason.REVOKED)
        val refused = hits.get()
        // Forty seconds of looper time with no new request shows that a 404 refusal is not
        // retried.
        looper.idleFor(Duration.ofSeconds(40)); Thread.sleep(200)
        assertEquals(refused, hits.get())

        License.onCarDisconnected()
        status = 500
        License.onCarConnected()
        awaitLocked(License.Reason.SERVER)
        val first = hits.get()
        // Within 4 s of looper time exactly one retry must reach the server; the short sleeps give
        // its request time to arrive.
        looper.idleFor(Duration.ofSeconds(4))
        repeat(100) { if (hits.get() == first) Thread.sleep(20) }
        assertEquals(first + 1, hits.get())

        License.onCarDisconnected()
        // The first idle lets any pending work finish; the second must add no requests after
        // disconnecting.
        looper.idleFor(Duration.ofSeconds(40)); Thread.sleep(200)
        val afterLeaving = hits.get()
        looper.idleFor(Duration.ofSeconds(40)); Thread.sleep(200)
        assertEquals(afterLeaving, hits.get())

        // Binding and closing a socket yields a port nobody listens on, so the connection is
        // refused and maps to NO_INTERNET.
        pointAt(ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort })
        License.onCarConnected()
        awaitLocked(License.Reason.NO_INTERNET)
    }
}
