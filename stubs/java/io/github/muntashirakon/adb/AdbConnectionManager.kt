/*
 * Stand-in for the libadb-android library's connection manager (not served by the registry). It
 * speaks a small line protocol to the adb daemon stand-in (stubs/AdbDaemon.kt) instead of adb over
 * TLS: "PAIR <code> <client>" on the pairing port, "CONNECT <client>" on the connect port, then
 * "OPEN <destination>" on a connection of its own for each stream. The client id takes the place
 * of the TLS certificate that the daemon remembers once paired.
 */
package io.github.muntashirakon.adb

import android.content.Context
import io.github.muntashirakon.adb.android.AdbMdns
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.InetSocketAddress
import java.net.Socket
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

open class AdbConnectionManager(private val client: String) {
    @Volatile private var host: String? = null
    @Volatile private var port = 0

    /** Finds the daemon's connect service and checks that it accepts this client. */
    fun connectTls(context: Context, timeoutMs: Long): Boolean {
        val latch = CountDownLatch(1)
        val search = AdbMdns(context, AdbMdns.SERVICE_TYPE_TLS_CONNECT) { found, p ->
            if (found != null && p > 0) { host = found; port = p; latch.countDown() }
        }
        search.start()
        latch.await(timeoutMs, TimeUnit.MILLISECONDS)
        search.stop()
        val h = host ?: return false
        val answer = try { request(h, port, "CONNECT $client").use { it.second.readLine() } } catch (e: IOException) { return false }
        if (answer == "PAIR") throw AdbPairingRequiredException("pairing required")
        return answer == "OK"
    }

    fun disconnect() { host = null; port = 0 }

    /** Opens [destination] (e.g. "shell:ls") on a connection of its own. */
    fun openStream(destination: String): AdbStream {
        val h = host ?: throw IOException("not connected")
        val (socket, reader) = request(h, port, "CONNECT $client\nOPEN $destination")
        if (reader.readLine() != "OK") { socket.close(); throw IOException("refused") }
        return AdbStream(socket, socket.getInputStream())
    }

    /** Pairs this client with the code the phone shows; a wrong code throws. */
    fun pair(host: String, port: Int, code: String) {
        request(host, port, "PAIR $code $client").use { (_, reader) ->
            val answer = reader.readLine() ?: "no answer"
            if (answer != "OK") throw IOException(answer.removePrefix("FAIL "))
        }
    }

    private fun request(host: String, port: Int, lines: String): Pair<Socket, BufferedReader> {
        val socket = Socket()
        socket.connect(InetSocketAddress(host, port), 5000)
        socket.getOutputStream().write("$lines\n".toByteArray())
        socket.getOutputStream().flush()
        return socket to BufferedReader(InputStreamReader(socket.getInputStream()))
    }

    private inline fun <R> Pair<Socket, BufferedReader>.use(block: (Pair<Socket, BufferedReader>) -> R): R =
        first.use { block(this) }
}
