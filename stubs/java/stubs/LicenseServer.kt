/*
 * Stand-in for the licence server (Polar's license-key API), which can't be reached here: a loopback
 * HTTP server that refuses every key (404, error ResourceNotFound), so activation ends in NOT_FOUND
 * and validation in REVOKED. Starting it points the "toodrive.polar.api" setting at it.
 */
package stubs

import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress

class LicenseServer : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)

    init {
        server.createContext("/") { exchange ->
            exchange.requestBody.readBytes()
            val body = """{"error":"ResourceNotFound","detail":"License key not found"}""".toByteArray()
            exchange.responseHeaders.add("Content-Type", "application/json")
            exchange.sendResponseHeaders(404, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        System.setProperty("toodrive.polar.api", "http://${server.address.address.hostAddress}:${server.address.port}/v1/customer-portal/license-keys/")
    }

    override fun close() {
        server.stop(0)
        System.clearProperty("toodrive.polar.api")
    }
}
