/*
 * Starts a separate shell helper process and keeps track of it. It connects to the device's own
 * wireless-debugging adb service and launches the helper with app_process. If the service requires
 * pairing, it falls back to a pairing flow driven by a notification. ensure is the entry point: it
 * asks ShellLink whether a helper answers, and if none does it runs the start sequence on a
 * background thread. Progress is published through state and detail, and listener callbacks run on
 * the main looper. beginPairing and pair handle first-time pairing, and a successful pairing runs
 * ensure again.
 */
package com.zenvonia.toodrive.shell

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.tr
import io.github.muntashirakon.adb.AdbPairingRequiredException
import io.github.muntashirakon.adb.android.AdbMdns
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * Automatic shell startup — the user-facing piece.
 *
 * Starts the shell helper through wireless debugging, using in-process adb
 * (libadb), with a one-time pairing step on first use.
 *
 * State machine:
 *   IDLE → (helper alive?) yes → RUNNING
 *                          no  → WORKING (connect TLS + launch) → RUNNING / NO_WIRELESS / FAILED
 *   * if the connection reports AdbPairingRequired → NEEDS_PAIRING
 *     (user does the system pairing once + enters the code in our notification)
 */
object ShellStarter {

    /**
     * NEEDS_PAIRING is set only when the worker thread started by ensure catches
     * AdbPairingRequiredException.
     */
    enum class State { IDLE, WORKING, NO_WIRELESS, NEEDS_PAIRING, RUNNING, FAILED }

    @Volatile var state: State = State.IDLE
        private set

    @Volatile var detail: String = ""   // human-readable extra line (error text)
        private set

    /**
     * True while a start thread runs; it is cleared in that thread's finally block, whatever the
     * outcome.
     */
    @Volatile private var busy = false

    interface Listener { fun onStarterChanged() }

    private val listeners = mutableListOf<Listener>()
    /**
     * Adding the same listener twice has no effect.
     */
    fun addListener(l: Listener) { if (l !in listeners) listeners.add(l) }
    fun removeListener(l: Listener) { listeners.remove(l) }

    private val main = Handler(Looper.getMainLooper())

    /**
     * state and detail change immediately on the calling thread, and detail goes back to empty
     * unless a reason is given. Callbacks are posted to the main looper over a copy of the list,
     * so a listener may remove itself while being notified.
     */
    private fun set(next: State, why: String = "") {
        state = next
        detail = why
        main.post { listeners.toList().forEach { it.onStarterChanged() } }
    }

    private var adb: Adb? = null
    @Synchronized private fun adb(app: Context): Adb = adb ?: Adb(app.applicationContext).also { adb = it }

    /** The helper is connected and reports the expected version. */
    private fun healthy(): Boolean = try {
        // A missing helper (null is never equal to 6) or any exception from version() counts as
        // unhealthy.
        ShellLink.helper?.version() == 6
    } catch (_: Exception) { false }

    /** Ensure a shell helper is running. Call on app start; cheap & safe. */
    fun ensure(context: Context) {
        val app = context.applicationContext
        ShellLink.start(app)

        if (healthy()) {
            if (state != State.RUNNING) set(State.RUNNING)
            return
        }
        // A second call while a start is in progress returns, leaving state at WORKING.
        if (busy) return
        busy = true
        set(State.WORKING)
        // The network calls and sleeps below run on this thread, so ensure can be called from the
        // main thread, as pair does.
        thread(name = "shell-starter") {
            try {
                // A helper may already be starting — give it a moment first.
                if (waitForHelper(3500)) { set(State.RUNNING); return@thread }
                // start sets RUNNING, NO_WIRELESS or FAILED itself; a pairing requirement arrives
                // here as an exception.
                start(app)
            } catch (e: AdbPairingRequiredException) {
                set(State.NEEDS_PAIRING)
            } catch (e: Throwable) {
                set(State.FAILED, e.message ?: e.javaClass.simpleName)
            } finally { busy = false }
        }
    }

    /** Poll until the helper answers or the time runs out. */
    private fun waitForHelper(ms: Long): Boolean {
        // Polls every 250 ms: 3500 ms gives about 14 checks. The extra check after the deadline
        // still counts a helper that came up during the last sleep.
        val until = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < until) {
            if (healthy()) return true
            Thread.sleep(250)
        }
        return healthy()
    }

    // ---- engine: wireless debugging on/off -> connect -> launch ----

    private fun start(app: Context) {
        // With WRITE_SECURE_SETTINGS we can turn on wireless debugging ourselves.
        if (app.checkSelfPermission(android.Manifest.permission.WRITE_SECURE_SETTINGS)
            == PackageManager.PERMISSION_GRANTED) {
            try {
                // The setting is written only when it is off, so the 1500 ms wait is paid only
                // right after switching it on.
                if (Settings.Global.getInt(app.contentResolver, "adb_wifi_enabled", 0) != 1) {
                    Settings.Global.putInt(app.contentResolver, "adb_wifi_enabled", 1)
                    Thread.sleep(1500) // let mdns advertise the port
                }
            } catch (_: Exception) { /* locked setting / not ours: fall through */ }
        }

        val a = adb(app)
        // Dropping any earlier connection makes connectTls start from a fresh session.
        try { a.disconnect() } catch (_: Exception) {}
        // A false result means no endpoint was reached within 7000 ms and is reported as
        // NO_WIRELESS. A pairing requirement instead propagates as AdbPairingRequiredException.
        if (!a.connectTls(app, 7000)) {
            set(State.NO_WIRELESS)
            return
        }

        // Kill an old helper first; "[H]elper" keeps pkill from matching its own command line.
        command(a, "pkill -f 'toodrive.shell.[H]elper'")
        // The helper detaches (setsid+nohup), so this command returns right away.
        command(a, "CLASSPATH=${app.applicationInfo.sourceDir} " +
            "nohup setsid app_process / ${Helper::class.java.name} >/dev/null 2>&1 & sleep 1; echo ok")
        // The connection is not needed after launch, because the helper runs detached from it.
        try { a.disconnect() } catch (_: Exception) {}

        // Allows the freshly launched helper up to 10 s to answer.
        if (waitForHelper(10_000)) set(State.RUNNING) else set(State.FAILED, "yordamchi ishga tushmadi")
    }

    private fun command(a: Adb, line: String) {
        // Output is read and discarded only to wait until the command finishes. The loop stops at
        // end of stream or after 8 s, although a blocking read checks the deadline only between
        // reads. Errors are swallowed, so a failed command shows up only as a helper that never
        // answers.
        val stream = a.openStream("shell:$line")
        try {
            val input = stream.openInputStream()
            val buf = ByteArray(1024)
            val until = System.currentTimeMillis() + 8000
            while (System.currentTimeMillis() < until && input.read(buf) >= 0) { /* drain */ }
        } catch (_: Exception) {
        } finally { try { stream.close() } catch (_: Exception) {} }
    }

    // ---- pairing (first time only) ----

    private var pairingSearch: AdbMdns? = null
    /**
     * Zero means no pairing port known yet; it is written from mDNS callbacks on other threads.
     */
    @Volatile private var pairingPort = 0

    private const val CHANNEL = "pairing"
    /**
     * A fixed id, so each notify call replaces the previous pairing notification.
     */
    private const val NOTE = 7301
    /**
     * RemoteInput stores the typed reply under this key.
     */
    const val KEY_CODE = "code"

    /**
     * Starts looking for the pairing port over mDNS, posts a notification
     * with an inline reply field for the pairing code, and opens the
     * developer settings screen so the user can start pairing there.
     */
    fun beginPairing(context: Context) {
        val app = context.applicationContext
        // Resetting the port and stopping any earlier search keeps a stale port from a previous
        // attempt from being used.
        pairingPort = 0
        pairingSearch?.stop()
        val search = AdbMdns(app, "adb-tls-pairing") { _, port ->
            if (port > 0) pairingPort = port
        }
        search.start()
        pairingSearch = search

        notify(app, tr("Juftlash kodi oynasi ochilgach, kodni shu yerga yozing"), withInput = true)

        try {
            // If the developer settings screen cannot be opened, the exception is ignored and the
            // notification remains.
            app.startActivity(
                Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        } catch (_: RuntimeException) {}
    }

    private fun notify(app: Context, text: String, withInput: Boolean) {
        val nm = app.getSystemService(NotificationManager::class.java)!!
        // Creating a channel that already exists does not create a duplicate, so calling this on
        // every notify is harmless.
        nm.createNotificationChannel(NotificationChannel(CHANNEL, tr("Juftlash"), NotificationManager.IMPORTANCE_HIGH))
        val note = Notification.Builder(app, CHANNEL)
            .setSmallIcon(R.drawable.ic_settings)
            .setContentTitle(tr("TooDrive: simsiz tuzatish bilan juftlash"))
            .setContentText(text)
            .setStyle(Notification.BigTextStyle().bigText(text))
            .setOnlyAlertOnce(true)
        if (withInput) {
            // FLAG_MUTABLE lets the system add the RemoteInput text to the broadcast intent.
            // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent.
            val reply = Notification.Action.Builder(
                null, tr("Kodni kiritish"),
                PendingIntent.getBroadcast(app, 0,
                    Intent(app, PairingReceiver::class.java),
                    PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT)
            ).addRemoteInput(
                RemoteInput.Builder(KEY_CODE).setLabel("6 xonali kod").build()
            ).build()
            note.addAction(reply)
        }
        nm.notify(NOTE, note.build())
    }

    /** Called from PairingReceiver with whatever the user typed into the notification. */
    internal fun pair(app: Context, code: String, done: () -> Unit) {
        // done runs in finally, so the caller hears back on success, failure and the no-port
        // return alike.
        thread(name = "shell-pairing") {
            try {
                // If beginPairing's search has not yet reported a port, a second search waits up
                // to 6 s. The latch opens on the first positive port.
                if (pairingPort == 0) {
                    // The pairing service may show up a moment later; wait for it
                    // instead of making the user retype the code.
                    val latch = CountDownLatch(1)
                    val search = AdbMdns(app, "adb-tls-pairing") { _, port ->
                        if (port > 0) { pairingPort = port; latch.countDown() }
                    }
                    search.start()
                    latch.await(6, TimeUnit.SECONDS)
                    search.stop()
                }
                val port = pairingPort
                // Still no port: the input notification is posted again so the user can retry.
                if (port == 0) {
                    notify(app, tr("Juftlash oynasi topilmadi. Simsiz tuzatish → «Qurilmani kod bilan juftlash» oynasi " +
                        "ochiq turganda kodni qayta yozing."), withInput = true)
                    return@thread
                }
                // The pairing service runs on this same device, so it is reached on loopback;
                // trimming removes stray spaces from the typed code.
                adb(app).pair("127.0.0.1", port, code.trim())
                pairingSearch?.stop()
                pairingSearch = null
                // The success notification has no reply field, since no further code is needed.
                notify(app, tr("Juftlandi. TooDrive'ga qayting: telefon ilovalari endi oynalarda ochiladi."), withInput = false)
                // Paired: retry the start sequence.
                main.post { ensure(app) }
            } catch (e: Throwable) {
                // Any pairing error, such as a wrong code, re-posts the input notification with
                // the error text so the user can try again.
                notify(app, tr("Juftlab bo'lmadi ({0}). Kodni tekshirib qayta yozing.", e.message ?: e.javaClass.simpleName), withInput = true)
            } finally { done() }
        }
    }
}
