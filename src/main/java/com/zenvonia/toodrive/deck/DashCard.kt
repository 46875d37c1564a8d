/*
 * Builds a rounded card with a diagonal two-colour gradient, a thin stroke and, when a caption is
 * given, a single-line uppercase title across the top with 16 side margins and a 14 top margin.
 * Subclasses get all of this from the init block, and the title, if any, is the card's first
 * child.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.widget.FrameLayout

/** Glassy rounded card.
 *  Optional [caption] is shown along its top as an always-visible title. */
open class DashCard(context: Context, caption: String?) : FrameLayout(context) {
    init {
        background = GradientDrawable().apply {
            // Both colours are white and differ only in alpha, so the fill fades from more to less
            // opaque toward the bottom-right corner.
            colors = intArrayOf(Color.parseColor("#30FFFFFF"), Color.parseColor("#12FFFFFF"))
            orientation = GradientDrawable.Orientation.TL_BR
            cornerRadius = dp(context, 20f).toFloat()
            setStroke(dp(context, 1f), Palette.cardStroke)
        }
        clipRound(this, dp(context, 20f))
        springy(this, 0.96f)
        if (caption != null) {
            val title = label(context, 14f, Palette.textDim, true).apply {
                text = caption
                isAllCaps = true
                letterSpacing = 0.12f
                maxLines = 1
            }
            addView(
                title,
                LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply {
                    val pad = dp(context, 16f)
                    setMargins(pad, dp(context, 14f), pad, 0)
                }
            )
        }
    }
}
