/*
 * Small view helpers shared by the deck: a press-scale animation, rounded backgrounds, rounded
 * clipping and preset text labels. Each works only on the view or context it is given and keeps no
 * state between calls.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Outline
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.text.TextUtils
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewOutlineProvider
import android.view.animation.OvershootInterpolator
import android.widget.TextView

/** Press "spring": instant scale-down on touch, overshoot back on release. */
fun View.springy(depth: Float = 0.93f) {
    // Setting this replaces any touch listener the view already had.
    setOnTouchListener { v, e ->
        when (e.actionMasked) {
            // The press shrinks to depth in 90 ms; with the default 0.93 the view drops to 93% of
            // its size.
            MotionEvent.ACTION_DOWN -> v.animate().scaleX(depth).scaleY(depth)
                .setDuration(90).start()
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> v.animate()
                .scaleX(1f).scaleY(1f).setDuration(260)
                .setInterpolator(OvershootInterpolator(3f)).start()
        }
        // Returning false leaves the event unconsumed, so the view's own click handling still runs
        // after the animation starts.
        false
    }
}

fun roundRect(color: Int, radius: Float): GradientDrawable =
    GradientDrawable().apply { setColor(color); cornerRadius = radius }

fun roundRect(color: Int, radius: Int): GradientDrawable = roundRect(color, radius.toFloat())

@JvmName("springyView")
fun springy(view: View, depth: Float = 0.93f) = view.springy(depth)

@JvmName("clipRoundView")
fun clipRound(view: View, radius: Int) = view.clipRound(radius.toFloat())

/** Clip a view to a rounded rect so its (possibly opaque) children can
 *  never paint past the card's corners. */
fun View.clipRound(radius: Float) {
    // The outline is rebuilt from the view's current width and height whenever it is requested, so
    // the rounding follows resizes.
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(v: View, o: Outline) {
            o.setRoundRect(0, 0, v.width, v.height, radius)
        }
    }
    // Without this flag the outline only shapes shadows and does not clip the view's content.
    clipToOutline = true
}

fun label(context: Context, sizeSp: Float, color: Int, bold: Boolean = false): TextView =
    TextView(context).apply {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        setTextColor(color)
        // Bold means the medium-weight family, not Typeface.BOLD.
        if (bold) typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        ellipsize = TextUtils.TruncateAt.END
    }
