/*
 * Stand-in for the libadb-android library's mDNS discovery (not served by the registry). Instead of
 * multicast DNS it reads the service's address from a setting, the system property
 * "adb.mdns.<service type>" ("host:port"), which the adb daemon stand-in (stubs/AdbDaemon.kt) sets,
 * and polls it until it appears or stop is called.
 */
package io.github.muntashirakon.adb.android

import android.content.Context
import kotlin.concurrent.thread

class AdbMdns(
    @Suppress("UNUSED_PARAMETER") context: Context,
    private val serviceType: String,
    private val onFound: (host: String?, port: Int) -> Unit,
) {
    @Volatile private var running = false

    fun start() {
        running = true
        thread(name = "adb-mdns", isDaemon = true) {
            while (running) {
                val address = System.getProperty("adb.mdns.$serviceType")
                val port = address?.substringAfterLast(':')?.toIntOrNull()
                if (address != null && port != null) {
                    onFound(address.substringBeforeLast(':'), port)
                    return@thread
                }
                Thread.sleep(100)
            }
        }
    }

    fun stop() { running = false }

    companion object {
        const val SERVICE_TYPE_TLS_CONNECT = "adb-tls-connect"
    }
}
