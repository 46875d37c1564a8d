/*
 * Keeps the app's licence state and tells listeners when it changes. settle() derives TRIAL, SAVED
 * or LOCKED from the stored key, activation id and trial time used. check() and ask() validate on
 * one background thread and post the answer to the main thread, where onChecked picks ACTIVE or
 * LOCKED. The question counter drops answers overtaken by an activation or a newer ask. The tick
 * runnable counts trial time on the main handler only while the car display is visible; that time
 * is persisted to SharedPreferences every 5 s of use and on hiding. load() must run first because
 * prefs and device() read app.
 */
package com.zenvonia.toodrive.license

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.provider.Settings
import android.util.Log

import java.security.MessageDigest
import java.util.concurrent.Executors

/**
 * The 10-minute trial, key activation and the re-check of the key on every
 * car connection.
 *
 * The trial time used is stored and counted only while the car display is
 * visible.
 */
object License {
    private const val TAG = "TooDrive"
    private const val FILE = "toodrive.license"

    /**
     * 10 minutes is 600000 ms.
     */
    const val TRIAL_MS = 10 * 60_000L
    private const val SAVE_EVERY_MS = 5_000L
    private const val TICK_MS = 1_000L

    /** Back-off between re-checks after a network or server failure. */
    private val RETRY_MS = longArrayOf(3_000, 5_000, 10_000, 20_000, 30_000)

    interface Listener {
        fun onLicenseChanged()

        /** The countdown ticked. Fires only while the car display is on. */
        fun onTrialTick() {}
    }

    /**
     * SAVED means a key and activation id are stored but not yet confirmed; it is not in open, so
     * the deck stays hidden until a check returns.
     */
    enum class State { TRIAL, SAVED, CHECKING, ACTIVE, LOCKED }

    enum class Reason { TRIAL_OVER, NO_INTERNET, OTHER_DEVICE, REVOKED, SERVER }

    /** True while an activation request is in flight. */
    var activating = false
        private set

    var state = State.TRIAL
        private set

    /** Why we are locked. Only meaningful in [State.LOCKED]. */
    var reason = Reason.TRIAL_OVER
        private set

    val hasKey: Boolean get() = key != null

    /** The key's last four characters, the rest masked; empty without a key. */
    val maskedKey: String
        get() = key?.let { "••••" + it.takeLast(4) }.orEmpty()

    /**
     * For example, trialUsed 598500 leaves 1500; any use at or beyond TRIAL_MS clamps to 0.
     */
    val trialLeftMs: Long get() = (TRIAL_MS - trialUsed).coerceAtLeast(0)

    /** Whether the deck may be shown. */
    val open: Boolean
        get() = bypass || state == State.TRIAL || state == State.ACTIVE

    /** Whether the trial countdown is shown. */
    val trialShown: Boolean
        get() = !bypass && state == State.TRIAL

    private var key: String? = null

    /**
     * The id returned by Polar.activate; validate and deactivate need it alongside the key, and
     * ask() does nothing without it.
     */
    private var activation: String? = null

    private lateinit var app: Context

    /**
     * Lazy, so its first use must come after load() has set app.
     */
    private val prefs: SharedPreferences by lazy {
        app.getSharedPreferences(FILE, Context.MODE_PRIVATE)
    }

    private val debuggable by lazy {
        (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
    }

    /**
     * Each state change runs on this handler; background work posts its result back here.
     */
    private val main = Handler(Looper.getMainLooper())
    /**
     * A single thread, so validation and activation requests run one at a time in submission
     * order.
     */
    private val network = Executors.newSingleThreadExecutor()
    /**
     * Iterated over a copy in changed() and count(), so a listener may add or remove listeners
     * while being called.
     */
    private val listeners = ArrayList<Listener>()

    /** Trial time counted so far, across every connection. */
    private var trialUsed = 0L
    /**
     * The value last written to prefs; count() saves once trialUsed has moved SAVE_EVERY_MS past
     * it.
     */
    private var trialSaved = 0L
    /**
     * Retries after network or server failures are only scheduled while this is true.
     */
    private var carConnected = false

    /** How many retries since the last check, for the backoff. */
    private var retries = 0

    /** Bumped whenever a question is asked, so answers to stale ones are ignored. */
    private var question = 0

    /** The sampling point inside the current visible stretch. */
    private var lastTick = 0L

    fun load(context: Context) {
        // Later calls are ignored, even with another context.
        if (::app.isInitialized) return
        val c = context.applicationContext
        app = c
        key = prefs.getString("key", null)
        activation = prefs.getString("activation", null)
        trialUsed = prefs.getLong("trialUsed", 0)
        // Marks the loaded value as already persisted, so saveTrial() does not rewrite it.
        trialSaved = trialUsed
        settle()
    }

    fun addListener(listener: Listener) {
        // Duplicates are skipped, so a listener is notified once per change.
        if (listener !in listeners) listeners.add(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    private fun changed() {
        for (l in listeners.toList()) l.onLicenseChanged()
    }

    /**
     * Where we stand once everything that can be said locally has been.
     */
    private fun settle() {
        // A stored key with its activation id wins over the trial; a key without an id falls
        // through to the trial rules.
        if (key != null && activation != null) {
            state = State.SAVED
            return
        }
        if (trialLeftMs > 0) {
            state = State.TRIAL
            return
        }
        state = State.LOCKED
        reason = Reason.TRIAL_OVER
    }

    /**
     * The car just came to us.
     */
    fun onCarConnected() {
        carConnected = true
        // With a key, the server is asked before the deck is shown.
        if (hasKey) check() else {
            settle()
            changed()
        }
    }

    fun onCarDisconnected() {
        carConnected = false
        // Hiding first credits and saves the last visible stretch; the pending retry is then
        // cancelled.
        onCarVisible(false)
        main.removeCallbacks(retry)
    }

    /**
     * The clock runs only while the car display is turned on.
     */
    fun onCarVisible(visible: Boolean) {
        // Repeated calls are ignored so lastTick is not reset mid-stretch.
        if (carVisible == visible) return
        // count() must run before carVisible turns false, since it returns early when not visible.
        if (!visible) count()
        carVisible = visible
        main.removeCallbacks(tick)
        if (visible) {
            lastTick = SystemClock.elapsedRealtime()
            main.postDelayed(tick, TICK_MS)
        } else {
            saveTrial()
        }
    }

    private var carVisible = false

    private val tick = object : Runnable {
        override fun run() {
            count()
            // Reposts itself each second only while the display is still visible.
            if (carVisible) main.postDelayed(this, TICK_MS)
        }
    }

    private val retry = Runnable { ask() }

    /** Credits everything since the last sample to the trial, and tells the car screen. */
    private fun count() {
        if (!carVisible) return
        val now = SystemClock.elapsedRealtime()
        val elapsed = now - lastTick
        lastTick = now
        // lastTick has already moved forward, so time spent while the trial is not shown is never
        // credited later.
        if (!trialShown) return // only the trial is counted
        trialUsed += elapsed
        // For example, 1200 ms left and a 1500 ms sample make trialUsed exceed TRIAL_MS, so
        // trialLeftMs is 0 and settle() locks with TRIAL_OVER.
        if (trialLeftMs == 0L) {
            saveTrial()
            settle()
            changed()
            return
        }
        // For example, trialSaved 10000 and trialUsed 15020 trigger a save.
        if (trialUsed - trialSaved >= SAVE_EVERY_MS) saveTrial()
        for (l in listeners.toList()) l.onTrialTick()
    }

    private fun saveTrial() {
        if (trialUsed == trialSaved) return
        trialSaved = trialUsed
        prefs.edit().putLong("trialUsed", trialUsed).apply()
    }

    /**
     * Asks the server about [key] again.
     */
    fun check() {
        // Skipped during activation; activate() ends in ACTIVE or asks again itself.
        if (!hasKey || activating) return
        // A fresh check restarts the back-off from its first delay.
        retries = 0
        state = State.CHECKING
        changed()
        ask()
    }

    private fun ask() {
        val key = key ?: return
        val activation = activation ?: return
        val device = device()
        // Cancelling any pending retry keeps at most one retry chain.
        main.removeCallbacks(retry)
        val asked = ++question
        network.execute {
            // attempt() turns exceptions into a Polar.Failure, with null meaning granted.
            val failure = attempt { Polar.validate(key, activation, device) }
            main.post {
                // An activation or a new question overtook us.
                if (asked != question) return@post
                onChecked(failure)
            }
        }
    }

    private fun onChecked(failure: Polar.Failure?) {
        Log.i(TAG, "license check: ${failure ?: "granted"}")
        // Listeners are told only if the state or reason actually differs.
        val before = state to reason
        if (failure == null) {
            state = State.ACTIVE
        } else {
            state = State.LOCKED
            reason = when (failure) {
                Polar.Failure.NO_INTERNET -> Reason.NO_INTERNET
                Polar.Failure.OTHER_DEVICE -> Reason.OTHER_DEVICE
                Polar.Failure.SERVER -> Reason.SERVER
                else -> Reason.REVOKED
            }
            // Network and server failures are retried with back-off while the car is connected.
            if (carConnected && (reason == Reason.NO_INTERNET || reason == Reason.SERVER)) {
                // Delays follow the retry count: 0 waits 3000 ms, 1 waits 5000 ms, and 4 or more
                // all wait 30000 ms.
                main.postDelayed(retry, RETRY_MS[retries.coerceAtMost(RETRY_MS.size - 1)])
                retries++
            }
        }
        if (before != (state to reason)) changed()
    }

    /**
     * Activates the key the driver typed on this device.
     *
     * The new key is activated before the old one is deactivated, so a
     * failed activation leaves the old key in place.
     */
    internal fun activate(typed: String, done: (Polar.Failure?) -> Unit) {
        // A second call while one is in flight returns without calling done.
        if (activating) return
        val newKey = typed.trim()
        val oldKey = key
        val oldActivation = activation
        val device = device()
        activating = true
        // Bumping question makes any in-flight ask() answer stale.
        question++
        main.removeCallbacks(retry)
        // Listeners see activating turn true before the request starts.
        changed()
        network.execute {
            var activationId: String? = null
            val failure = attempt { activationId = Polar.activate(newKey, device) }
            // The old activation is freed only after the new one succeeds and only when the key
            // differs.
            if (failure == null && oldKey != null && oldActivation != null && oldKey != newKey) {
                // Free the old key's activation; a failure here is ignored.
                attempt { Polar.deactivate(oldKey, oldActivation) }
            }
            main.post {
                Log.i(TAG, "license activation: ${failure ?: "granted"}")
                activating = false
                // The new key and id are stored together, so settle() yields SAVED on the next
                // load.
                if (failure == null) {
                    key = newKey
                    activation = activationId
                    prefs.edit()
                        .putString("key", newKey)
                        .putString("activation", activationId)
                        .apply()
                    state = State.ACTIVE
                } else if (hasKey && (state == State.CHECKING || (carConnected && state == State.LOCKED))) {
                    // The old key still stands; ask about it again.
                    ask()
                }
                // done sees the result before listeners refresh.
                done(failure)
                changed()
            }
        }
    }

    /**
     * A PolarException yields its own failure; any other RuntimeException is logged and counted as
     * SERVER, and other Throwables propagate.
     */
    private fun attempt(call: () -> Unit): Polar.Failure? = try {
        call()
        null
    } catch (e: Polar.PolarException) {
        e.failure
    } catch (e: RuntimeException) {
        Log.w(TAG, "license request", e)
        Polar.Failure.SERVER
    }

    /** The SHA-256 of the ANDROID_ID, in hex. */
    private fun device(): String {
        val context = app
        val id = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        // The 32-byte digest is written as two lowercase hex digits per byte, 64 characters in
        // all.
        return MessageDigest.getInstance("SHA-256")
            .digest(id.toByteArray())
            .joinToString("") { "%02x".format(it) }
    }

    /**
     * Debug commands, honoured only in debuggable builds: `open` bypasses the
     * gate, `trial:<seconds>` sets the trial time left.
     */
    fun debug(command: String) {
        if (!debuggable) return
        // Any command other than "open", including a trial command, clears the bypass.
        bypass = command == "open"
        // For example, "trial:30" gives 30, so trialUsed becomes 600000 - 30000 = 570000; values
        // below 0 or above 600 seconds are clamped.
        val seconds = command.removePrefix("trial:").toLongOrNull()
        if (seconds != null) {
            trialUsed = (TRIAL_MS - seconds * 1000).coerceIn(0, TRIAL_MS)
            saveTrial()
            // With a key stored, the state stays whatever the server last decided.
            if (!hasKey) settle()
        }
        changed()
    }

    /**
     * While true, open holds and trialShown is false, so the countdown stops counting.
     */
    private var bypass = false
}
