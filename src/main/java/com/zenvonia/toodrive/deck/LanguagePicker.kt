/*
 * Builds a scrolling column of rows from Lang.choices, three cards per row, and records each card
 * with its language code in pills. A tap may call Lang.set and then calls sync, which restyles
 * every recorded card so that only the one matching Lang.code is highlighted. Spacers pad a short
 * last row.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zenvonia.toodrive.lang.Lang

/** Card grid of available languages, three per row. Picking one applies it right away. */
class LanguagePicker(context: Context) : ScrollView(context) {

    /**
     * Filled once during init, and sync walks all of it.
     */
    private val pills = ArrayList<Pair<String, TextView>>()

    init {
        isFillViewport = true
        isVerticalScrollBarEnabled = false
        val col = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; gravity = Gravity.CENTER }
        addView(col, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        // chunked(3) splits, for example, 7 choices into rows of 3, 3 and 1.
        for (rowItems in Lang.choices.chunked(3)) {
            val row = LinearLayout(context).apply { gravity = Gravity.CENTER }
            for (opt in rowItems) {
                val card = label(context, 19f, Palette.text, true).apply {
                    text = opt.name; gravity = Gravity.CENTER
                    maxLines = 1
                    springy(this)
                    setOnClickListener {
                        // Lang.set is also called for the current code while Lang.chosen returns
                        // false, so tapping the already-active language still goes through
                        // Lang.set.
                        if (Lang.code != opt.code || !Lang.chosen(context)) Lang.set(context, opt.code)
                        sync()
                    }
                    pills.add(opt.code to this)
                }
                // Zero width with weight 1 splits the row evenly among its three slots, each 60dp
                // tall.
                val lp = LinearLayout.LayoutParams(0, dp(context, 60f), 1f)
                lp.setMargins(dp(context, 5f), dp(context, 5f), dp(context, 5f), dp(context, 5f))
                row.addView(card, lp)
            }
            // Keep grid columns even when the final row is short.
            repeat(3 - rowItems.size) {
                // Each spacer matches a card's weight and margins, so a last row with one card
                // gets two spacers and the card stays one-third wide.
                val spacer = View(context)
                val sp = LinearLayout.LayoutParams(0, 1, 1f)
                sp.setMargins(dp(context, 5f), dp(context, 5f), dp(context, 5f), dp(context, 5f))
                row.addView(spacer, sp)
            }
            col.addView(row, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }
        // Applies the initial highlight before any tap.
        sync()
    }

    fun sync() {
        for ((code, pill) in pills) {
            val on = code == Lang.code
            pill.setTextColor(if (on) Palette.bgBottom else Palette.text)
            // A new background is built on each call; the selected card gets the accent fill and
            // no stroke, and the others get a fixed fill colour with a 1dp outline.
            pill.background = GradientDrawable().apply {
                cornerRadius = dp(context, 30f).toFloat()
                setColor(if (on) Palette.accent else Color.parseColor("#14FFFFFF"))
                if (!on) setStroke(dp(context, 1f), Palette.cardStroke)
            }
        }
    }
}
