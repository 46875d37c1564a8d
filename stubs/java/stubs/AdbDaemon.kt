/*
 * Stand-in for the phone's adb daemon (a device, not rebuilt): a loopback TCP service that speaks
 * the line protocol of the libadb stand-in. It needs one pairing with the code it was started with,
 * answers discovery through the "adb.mdns.<type>" system properties, and runs each "shell:" line
 * it is sent with /bin/sh, sending its output back. [commands] keeps the lines it ran.
 */
package stubs

import java.io.BufferedReader
import java.io.InputStreamReader
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.Collections
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread

class AdbDaemon(private val code: String) : AutoCloseable {
    private val loopback = InetAddress.getLoopbackAddress()
    private val connect = ServerSocket(0, 50, loopback)
    private val pairing = ServerSocket(0, 50, loopback)
    private val paired = Collections.synchronizedSet(mutableSetOf<String>())
    val commands: MutableList<String> = CopyOnWriteArrayList()

    init {
        System.setProperty("adb.mdns.adb-tls-connect", "${loopback.hostAddress}:${connect.localPort}")
        System.setProperty("adb.mdns.adb-tls-pairing", "${loopback.hostAddress}:${pairing.localPort}")
        serve(connect, ::onConnect)
        serve(pairing, ::onPair)
    }

    private fun serve(server: ServerSocket, handle: (Socket, BufferedReader) -> Unit) =
        thread(name = "adbd-${server.localPort}", isDaemon = true) {
            while (!server.isClosed) {
                val socket = try { server.accept() } catch (e: Exception) { break }
                thread(isDaemon = true) {
                    socket.use { handle(it, BufferedReader(InputStreamReader(it.getInputStream()))) }
                }
            }
        }

    private fun onPair(socket: Socket, reader: BufferedReader) {
        val words = reader.readLine()?.split(" ") ?: return
        val ok = words.size == 3 && words[0] == "PAIR" && words[1] == code
        if (ok) paired += words[2]
        socket.getOutputStream().write((if (ok) "OK\n" else "FAIL wrong pairing code\n").toByteArray())
    }

    private fun onConnect(socket: Socket, reader: BufferedReader) {
        val out = socket.getOutputStream()
        val client = reader.readLine()?.removePrefix("CONNECT ") ?: return
        if (client !in paired) { out.write("PAIR\n".toByteArray()); return }
        out.write("OK\n".toByteArray())
        val line = reader.readLine()?.removePrefix("OPEN shell:") ?: return
        commands += line
        val process = ProcessBuilder("/bin/sh", "-c", line).redirectErrorStream(true).start()
        process.inputStream.copyTo(out)
        process.waitFor()
    }

    override fun close() {
        connect.close(); pairing.close()
        System.clearProperty("adb.mdns.adb-tls-connect")
        System.clearProperty("adb.mdns.adb-tls-pairing")
    }
}
