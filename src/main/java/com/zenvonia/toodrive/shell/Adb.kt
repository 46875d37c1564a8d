/*
 * ShellStarter's connection to the phone's own adb daemon over wireless debugging, through libadb's
 * connection manager. The client id that the daemon remembers after pairing is made once and kept
 * in the app's preferences.
 */
package com.zenvonia.toodrive.shell

import android.content.Context
import io.github.muntashirakon.adb.AdbConnectionManager
import java.util.UUID

/** One adb client of this app: connect, open shell streams, pair. */
class Adb(context: Context) : AdbConnectionManager(clientId(context)) {
    private companion object {
        fun clientId(context: Context): String {
            val prefs = context.getSharedPreferences("toodrive.adb", Context.MODE_PRIVATE)
            return prefs.getString("client", null)
                ?: UUID.randomUUID().toString().also { prefs.edit().putString("client", it).apply() }
        }
    }
}
