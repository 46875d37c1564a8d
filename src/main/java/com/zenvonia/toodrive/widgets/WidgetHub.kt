/*
 * Keeps one AppWidgetHost per process and reference-counts the screens that need it listening.
 * Per-slot state lives in SharedPreferences under keys such as "slot0" and "builtin0". A slot
 * holds either an int widget id or a string built-in key. assign, assignBuiltin and clear each
 * remove the other kind of key, delete any replaced id from the host, then notify listeners.
 * acquire seeds default built-ins once through applyDefaults.
 */
package com.zenvonia.toodrive.widgets

import android.appwidget.AppWidgetHost
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.SharedPreferences

/**
 * Shared state for the native widget cells: one memoized AppWidgetHost for the
 * process, reference-counted listening from the visible screens, and the slot
 * assignments kept in a plain SharedPreferences file.
 * A slot holds either a bound native widget id or a built-in widget key.
 */
object WidgetHub {
    /**
     * Slot indices run 0 until SLOTS, which is the range applyDefaults scans.
     */
    const val SLOTS = 4

    /**
     * Identifies this app's host to the system; ids deleted through host() are released from this
     * host.
     */
    private const val HOST_ID = 32001
    private const val PREFS = "toodrive.widgets"

    interface Listener { fun onWidgetsChanged() }

    /**
     * Created lazily from the application context, so no activity is held by the process-wide
     * object.
     */
    private var host: AppWidgetHost? = null
    private val listeners = ArrayList<Listener>()
    /**
     * Number of acquire calls not yet matched by release.
     */
    private var users = 0

    fun host(context: Context): AppWidgetHost =
        host ?: AppWidgetHost(context.applicationContext, HOST_ID).also { host = it }

    /**
     * Begin host listening for the first consumer (refcounted) and register a
     * change listener.
     */
    fun acquire(context: Context, listener: Listener) {
        applyDefaults(context)
        if (listener !in listeners) listeners += listener
        // Post-increment means only the 0 to 1 transition starts listening; two screens acquiring
        // leave users at 2 with one startListening call.
        if (users++ == 0) {
            try {
                host(context).startListening()
            } catch (e: RuntimeException) {
                // Failures while starting to listen are ignored.
            }
        }
    }

    fun release(listener: Listener) {
        listeners -= listener
        // Only the release that brings the count to 0 stops listening. An unmatched extra release
        // takes it to -1, which skips the stop and is clamped back to 0 below.
        if (--users == 0) host?.stopListening()
        if (users < 0) users = 0
    }

    /** Listen without driving the host. */
    fun addListener(listener: Listener) {
        if (listener !in listeners) listeners += listener
    }

    fun removeListener(listener: Listener) { listeners -= listener }

    fun notifyChanged() {
        // Iterates a copy, so a listener may add or remove itself inside onWidgetsChanged.
        listeners.toList().forEach { it.onWidgetsChanged() }
    }

    // ---- slot assignments -------------------------------------------------

    /**
     * Seed the stock built-in cells into still-empty slots, exactly once
     * (flag-guarded, so a slot the user clears stays cleared).
     */
    fun applyDefaults(context: Context) {
        val prefs = prefs(context)
        // The flag is written in the same edit as the seeds, so seeding happens at most once per
        // prefs file.
        if (prefs.getBoolean(KEY_DEFAULTS, false)) return
        val editor = prefs.edit().putBoolean(KEY_DEFAULTS, true)
        val defaults = listOf(
            "car:speed",
            "car:energy",
            "car:trip",
            "car:compass",
        )
        // Example: slot 1 holds "car:energy" and slot 2 holds a native id. Then empty is [0, 3],
        // and the remaining defaults speed, trip and compass zip to speed→0 and trip→3. compass is
        // dropped because zip stops at the shorter list.
        val already = (0 until SLOTS).mapNotNull { prefs.getString("$KEY_BUILTIN$it", null) }
        val empty = (0 until SLOTS).filter {
            prefs.getString("$KEY_BUILTIN$it", null) == null &&
                prefs.getInt("$KEY_SLOT$it", 0) == 0
        }
        defaults.filterNot { it in already }.zip(empty).forEach { (key, slot) ->
            editor.putString("$KEY_BUILTIN$slot", key)
        }
        editor.apply()
    }

    /** The built-in key filling [slot], or null when it holds none. */
    fun builtin(context: Context, slot: Int): String? =
        prefs(context).getString("$KEY_BUILTIN$slot", null)

    /** Fill [slot] with a stock cell, dropping whatever id/key was there. */
    fun assignBuiltin(context: Context, slot: Int, key: String) {
        val current = slotId(context, slot)
        // Releases the native widget before the built-in key takes its place.
        if (current != AppWidgetManager.INVALID_APPWIDGET_ID) host(context).deleteAppWidgetId(current)
        prefs(context).edit()
            .remove("$KEY_SLOT$slot")
            .putString("$KEY_BUILTIN$slot", key)
            .apply()
        notifyChanged()
    }

    /**
     * Returns INVALID_APPWIDGET_ID when the slot has no native widget.
     */
    fun slotId(context: Context, slot: Int): Int =
        prefs(context).getInt("$KEY_SLOT$slot", AppWidgetManager.INVALID_APPWIDGET_ID)

    /** Point [slot] at [widgetId], dropping any previous occupant (host-owned). */
    fun assign(context: Context, slot: Int, widgetId: Int) {
        val previous = slotId(context, slot)
        // Re-assigning the id already in the slot must not delete the widget being stored.
        if (previous != AppWidgetManager.INVALID_APPWIDGET_ID && previous != widgetId) {
            host(context).deleteAppWidgetId(previous)
        }
        // Native occupant: clear any built-in parked in the same slot.
        prefs(context).edit()
            .remove("$KEY_BUILTIN$slot")
            .putInt("$KEY_SLOT$slot", widgetId)
            .apply()
        listeners.toList().forEach { it.onWidgetsChanged() }
    }

    /** Empty [slot], releasing its widget id if it has one. */
    fun clear(context: Context, slot: Int) {
        // Deletes the native id from the host before its record is removed, so no bound id is left
        // unreferenced.
        val current = slotId(context, slot)
        if (current != AppWidgetManager.INVALID_APPWIDGET_ID) {
            host(context).deleteAppWidgetId(current)
        }
        prefs(context).edit()
            .remove("$KEY_SLOT$slot")
            .remove("$KEY_BUILTIN$slot")
            .apply()
        listeners.toList().forEach { it.onWidgetsChanged() }
    }

    /**
     * Uses the application context so every caller reads the same file regardless of which
     * component passes its context.
     */
    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private const val KEY_SLOT = "slot"
    private const val KEY_BUILTIN = "builtin"
    private const val KEY_DEFAULTS = "carDefaults"
}
