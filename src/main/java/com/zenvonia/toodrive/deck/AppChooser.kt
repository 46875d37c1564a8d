/*
 * The guide's step that picks the map, video, music and messenger apps: one row of pills per
 * Catalog group, lit while the app has a deck tile. A tap goes through DeckStore.choose, so a
 * single group (the map) keeps one choice and the others as many as wished.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.ScrollView
import com.zenvonia.toodrive.lang.tr

class AppChooser(context: Context) : ScrollView(context) {
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    init {
        isVerticalScrollBarEnabled = false
        addView(column)
        build()
    }

    /** Rebuilds every group from the deck's current tiles. */
    fun build() {
        column.removeAllViews()
        for (group in Catalog.groups) {
            column.addView(label(context, 14f, Palette.textDim, bold = true).apply {
                text = tr(group.title).uppercase() + if (group.single) tr("  ·  BITTASI") else ""
                letterSpacing = 0.12f
                setPadding(0, dp(context, 14f), 0, dp(context, 8f))
            })
            val row = LinearLayout(context)
            for (app in Catalog.offered(context, group)) {
                val on = DeckStore.has(context, app.appPackage)
                row.addView(label(context, 17f, if (on) Palette.bgBottom else Palette.text, bold = true).apply {
                    text = app.title
                    gravity = Gravity.CENTER
                    maxLines = 1
                    background = roundRect(if (on) Palette.accent else Color.parseColor("#14FFFFFF"), dp(context, 24f))
                    setPadding(dp(context, 20f), 0, dp(context, 20f), 0)
                    springy(this)
                    setOnClickListener {
                        DeckStore.choose(context, group, app, !DeckStore.has(context, app.appPackage))
                        build()
                    }
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 52f)).apply {
                    marginEnd = dp(context, 10f)
                })
            }
            column.addView(HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false; addView(row) })
        }
    }

    /** Brings the groups in one after another when the step opens. */
    fun play() {
        build()
        for (i in 0 until column.childCount) {
            val child = column.getChildAt(i)
            child.alpha = 0f
            child.translationY = dp(context, 16f).toFloat()
            child.animate().alpha(1f).translationY(0f).setStartDelay(40L * i).setDuration(320).start()
        }
    }
}
