/*
 * Persists the Home tile arrangement in a private SharedPreferences file: a comma-joined key
 * order, a size and a hidden flag per key, and a screen-share level. Readers take the list of
 * known keys so that stale saved keys are dropped and new ones appear. Setters write with apply()
 * and then invoke onChange, while move writes without invoking it.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.content.SharedPreferences

/** User-arranged Home screen: tile order, each tile's size, visibility and the panel's screen share. */
object HomeLayout {
    private const val PREFS = "toodrive.home"
    var onChange: (() -> Unit)? = null
    var onAddRequest: (() -> Unit)? = null

    private fun prefs(c: Context) = c.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun order(c: Context, all: List<String>): List<String> {
        // A missing or empty "order" value splits to a single blank entry, which the filter drops
        // unless all contains it.
        val saved = (prefs(c).getString("order", "") ?: "").split(',').filter { it in all }
        // Unsaved keys keep their order from all, after the saved ones; for example, saved "b,a,x"
        // with all [a,b,c] gives [b,a,c].
        return saved + all.filterNot { it in saved }
    }

    fun setOrder(c: Context, keys: List<String>) {
        prefs(c).edit().putString("order", keys.joinToString(",")).apply(); onChange?.invoke()
    }

    fun move(c: Context, all: List<String>, key: String, other: String) {
        val o = order(c, all).toMutableList(); val a = o.indexOf(key); val b = o.indexOf(other)
        // The swap is applied only when both keys are in the merged order; otherwise nothing is
        // written.
        if (a >= 0 && b >= 0) { o[a] = other; o[b] = key; prefs(c).edit().putString("order", o.joinToString(",")).apply() }
    }

    fun size(c: Context, key: String): Int = prefs(c).getInt("size:$key", 1)
    fun setSize(c: Context, key: String, size: Int) {
        prefs(c).edit().putInt("size:$key", size).apply(); onChange?.invoke()
    }

    /**
     * With no stored value, only the "nav" tile starts hidden.
     */
    fun hidden(c: Context, key: String): Boolean = prefs(c).getBoolean("hidden:$key", key == "nav")
    fun setHidden(c: Context, key: String, hidden: Boolean) {
        prefs(c).edit().putBoolean("hidden:$key", hidden).apply(); onChange?.invoke()
    }

    // Screen fraction for each level; level 1 is the default.
    private val shares = floatArrayOf(0.38f, 0.50f, 0.62f)

    /**
     * Returns the stored value as is, so share clamps it again before indexing shares.
     */
    fun level(c: Context): Int = prefs(c).getInt("level", 1)
    fun setLevel(c: Context, l: Int) {
        // Clamping keeps the stored level within 0..2; for example, 5 is saved as 2.
        prefs(c).edit().putInt("level", l.coerceIn(0, shares.size - 1)).apply(); onChange?.invoke()
    }
    /** Screen fraction for the current level. */
    fun share(c: Context): Float = shares[level(c).coerceIn(0, shares.size - 1)]
}
