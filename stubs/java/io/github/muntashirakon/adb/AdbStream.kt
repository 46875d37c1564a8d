/*
 * Stand-in for the libadb-android library (not served by the registry): one stream to the adb
 * daemon, here one loopback socket whose input is what the daemon's service prints.
 */
package io.github.muntashirakon.adb

import java.io.InputStream
import java.net.Socket

class AdbStream internal constructor(private val socket: Socket, private val input: InputStream) {
    fun openInputStream(): InputStream = input

    fun close() = socket.close()
}
