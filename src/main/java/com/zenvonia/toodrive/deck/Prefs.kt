/*
 * Stores a few display settings in one private SharedPreferences file, always opened through the
 * application context. The boolean setters go through put, which saves with apply and then calls
 * every registered listener. setGuideSeen and rememberMain write directly and notify no one. The
 * listener list lives in this object for the life of the process, so each listener added should
 * later be removed.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.content.SharedPreferences

/** Small display preferences, persisted across restarts. */
object Prefs {
    private const val FILE = "toodrive.settings"
    private val listeners = ArrayList<() -> Unit>()

    private fun prefs(c: Context): SharedPreferences =
        c.applicationContext.getSharedPreferences(FILE, Context.MODE_PRIVATE)

    fun landscape(c: Context) = prefs(c).getBoolean("landscape", false)
    fun setLandscape(c: Context, on: Boolean) = put(c, "landscape", on)

    fun guideSeen(c: Context) = prefs(c).getBoolean("guideSeen2", false)
    fun setGuideSeen(c: Context) {
        prefs(c).edit().putBoolean("guideSeen2", true).apply()
    }

    /** Last main app the user opened; only returned within 15 minutes. */
    fun rememberMain(c: Context, id: String) =
        prefs(c).edit().putString("lastMain", id)
            .putLong("lastMainAt", System.currentTimeMillis()).apply()
    fun recentMain(c: Context): String? = prefs(c).let {
        // The elapsed time must lie between 0 and 900000 ms. A stored time in the future gives a
        // negative difference, and a missing time defaults to 0 and gives a huge one; both return
        // null.
        if (System.currentTimeMillis() - it.getLong("lastMainAt", 0) in 0..15L * 60 * 1000)
            it.getString("lastMain", null) else null
    }

    fun banners(c: Context) = prefs(c).getBoolean("banners", true)
    fun setBanners(c: Context, on: Boolean) = put(c, "banners", on)

    private fun put(c: Context, k: String, v: Boolean) {
        prefs(c).edit().putBoolean(k, v).apply()
        // Iterates over a copy, so a listener may add or remove listeners while being called.
        listeners.toList().forEach { it() }
    }

    /**
     * Uses equality, so adding the same lambda instance twice keeps one entry.
     */
    fun addListener(l: () -> Unit) { if (l !in listeners) listeners += l }
    fun removeListener(l: () -> Unit) { listeners -= l }
}
