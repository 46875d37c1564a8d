/*
 * Tests adb pairing and launch against a loopback adb daemon started with pairing code "482913".
 * The daemon records each shell line it runs, and the test uses that record. First the client is
 * unknown, so the starter must reach NEEDS_PAIRING. A wrong code typed into the notification reply
 * must be reported and must run nothing. The right code must lead to a pkill followed by the
 * app_process launch of Helper.
 */
package com.zenvonia.toodrive.shell

import android.app.Notification
import android.app.NotificationManager
import android.app.RemoteInput
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.AdbDaemon

@RunWith(RobolectricTestRunner::class)
class ShellStarterTest {
    private val app = RuntimeEnvironment.getApplication()
    private val daemon = AdbDaemon("482913")

    @After
    fun stop() = daemon.close()

    /**
     * Uses a wall-clock deadline because the daemon runs on real threads, and runs main-looper
     * tasks between checks.
     */
    private fun until(seconds: Int, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(50); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(done())
    }

    /**
     * Reads the text of the last posted notification, or "" when there is none.
     */
    private fun noteText() = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        .lastOrNull()?.extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString().orEmpty()

    /** Types the code into the pairing notification's reply field. */
    private fun reply(code: String) {
        val intent = Intent(app, PairingReceiver::class.java)
        // This builds the same result bundle a RemoteInput reply would, keyed by
        // ShellStarter.KEY_CODE.
        RemoteInput.addResultsToIntent(arrayOf(RemoteInput.Builder(ShellStarter.KEY_CODE).build()), intent,
            Bundle().apply { putCharSequence(ShellStarter.KEY_CODE, code) })
        app.sendBroadcast(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun firstStartNeedsPairingAndOnlyTheRightCodeReachesTheLaunch() {
        ShellStarter.ensure(app)
        until(20) { ShellStarter.state == ShellStarter.State.NEEDS_PAIRING }

        ShellStarter.beginPairing(app)
        reply("000000")
        // The daemon answers a wrong code with "FAIL wrong pairing code", and the notification
        // must show it.
        until(10) { noteText().contains("wrong pairing code") }
        assertEquals(ShellStarter.State.NEEDS_PAIRING, ShellStarter.state)
        // The daemon records a command only after a paired connect, so this stays empty.
        assertTrue(daemon.commands.isEmpty())

        reply("482913")
        until(20) { daemon.commands.any { it.contains("app_process / ${Helper::class.java.name}") } }
        // The first recorded line must be the pkill, before the launch.
        assertTrue(daemon.commands.first().startsWith("pkill"))
    }
}
