/*
 * Builds a horizontal dock bar with three parts: a left side holding a clock, the battery
 * percentage and system-app icons, a center home tile, and a right side holding the other app
 * icons and a now-playing bar. setItems builds one slot per item and places it in a section by its
 * index and system flag. setCompact then sizes the sections and slots, and setState paints pill
 * backgrounds and icon tints from the selected index and the set of open indices. Clicks report
 * the slot's list index through onSelect. setItems resets the layout mode, so setCompact must be
 * called after it for sizes to be applied.
 */
package com.zenvonia.toodrive.deck

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.os.BatteryManager
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextClock
import android.widget.TextView

/**
 * Dock bar: clock/battery status and system apps on the left, the home tile in the center,
 * the other apps and now-playing on the right.
 */
class DockView(
    context: Context,
    private val onSelect: (index: Int) -> Unit,
) : LinearLayout(context) {

    /** A dock entry. */
    class Item(val icon: Drawable, val tint: Boolean, val system: Boolean)

    /**
     * Keeps the views of one entry so later calls can restyle a slot by index without searching
     * the view tree; tint is copied from the Item.
     */
    private class Slot(
        val root: FrameLayout,
        val pill: View,
        val icon: ImageView,
        val badge: TextView,
        val tint: Boolean,
    )

    /**
     * Kept in the same order as the list given to setItems, so the indices used by onSelect,
     * setState and setBadge are list positions.
     */
    private val slots = mutableListOf<Slot>()
    private var lastMain = -1          // last selected index, so the pill pops once per change
    private var homeIndex = -1         // slot shown as the center home tile
    /**
     * Null means no layout mode has been applied yet, so the next setCompact call does its work
     * whatever value it gets; pillRadius treats null as the full layout.
     */
    private var compact: Boolean? = null

    // Left side holds the status and the system apps, the center holds the home tile,
    // the right side holds the other apps and now-playing.
    private val leftSide = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    private val status = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }
    private val leftIcons = LinearLayout(context).apply {     // system apps
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.END
    }
    private val rightIcons = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL or Gravity.START
    }
    private val rightSide = LinearLayout(context).apply {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }
    private val homeHolder = FrameLayout(context)             // the center home tile
    private val playing = FrameLayout(context)
    private val battery = label(context, 18f, Palette.textDim, true)

    private val batteryReceiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // The level is scaled to a percentage: level 45 with scale 50 gives 45 * 100 / 50 =
            // 90%. A missing level (-1) or a non-positive scale clears the text instead of
            // dividing by zero.
            val level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            battery.text = if (level < 0 || scale <= 0) "" else "${level * 100 / scale}%"
        }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = roundRect(Palette.card, dp(context, 28f))
        clipChildren = false

        playing.addView(NowPlayingBar(context, true), FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL))

        val clock = TextClock(context).apply {
            // Both formats are the same pattern, so the clock shows 24-hour time whatever the
            // system setting is.
            format24Hour = "HH:mm"
            format12Hour = "HH:mm"
            setTextColor(Palette.text)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 22f)
            typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
            setPadding(dp(context, 12f), 0, dp(context, 14f), 0)
        }
        status.addView(clock)
        status.addView(battery)
        // With zero width and weight 1, status takes the rest of the left side and pushes
        // leftIcons against the center tile.
        leftSide.addView(status, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        leftSide.addView(leftIcons, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        rightSide.addView(rightIcons, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        rightSide.addView(playing, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))

        // Both sides have zero width and weight 1, so they split the space left by the
        // wrap-content home holder equally, which keeps the home tile centered.
        addView(leftSide, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(homeHolder, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT))
        addView(rightSide, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current level
        // at once. Registering here and unregistering on detach keeps the two calls paired.
        context.registerReceiver(batteryReceiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
    }

    override fun onDetachedFromWindow() {
        context.unregisterReceiver(batteryReceiver)
        super.onDetachedFromWindow()
    }

    /** Rebuilds the slots. [home] is the slot placed in the center holder. */
    fun setItems(list: List<Item>, home: Int) {
        // All containers and the slot list are emptied first, so a second call replaces the dock
        // contents instead of appending to them.
        leftIcons.removeAllViews()
        rightIcons.removeAllViews()
        homeHolder.removeAllViews()
        slots.clear()
        homeIndex = home
        // The home check comes before the system flag, so the home entry always goes to the
        // center. Example: items [A system, B, C system] with home 1 give A and C on the left in
        // that order and B in the center. A home value outside the list leaves the center empty.
        list.forEachIndexed { index, item ->
            val slot = FrameLayout(context)
            val pill = View(context)
            slot.addView(pill)
            val icon = ImageView(context).apply {
                setImageDrawable(item.icon)
            }
            slot.addView(icon)
            val badge = TextView(context).apply {
                gravity = Gravity.CENTER
                setTextColor(Palette.bgBottom)
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 13f)
                typeface = Typeface.DEFAULT_BOLD
                background = roundRect(Palette.accent, dp(context, 12f))
                minWidth = dp(context, 24f)
                setPadding(dp(context, 6f), 0, dp(context, 6f), 0)
                visibility = View.GONE
            }
            slot.addView(badge, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                dp(context, 24f), Gravity.TOP or Gravity.END).apply {
                topMargin = dp(context, 4f); marginEnd = dp(context, 4f)
            })
            // Each listener captures its own list index, which is what onSelect receives.
            slot.setOnClickListener { onSelect(index) }
            slot.springy(0.86f)

            // Home tile in the center, system apps on the left, the rest on the right.
            if (index == home) homeHolder.addView(slot)
            else if (item.system) leftIcons.addView(slot)
            else rightIcons.addView(slot)

            slots += Slot(slot, pill, icon, badge, item.tint)
        }
        compact = null // force re-layout on next setCompact
    }

    /** Switches between the full and the compact dock layout. */
    fun setCompact(value: Boolean) {
        // A repeated call with the same value returns early, so the layout params are not rebuilt.
        if (compact == value) return
        compact = value
        // Compact mode hides now-playing and the clock/battery status.
        playing.visibility = if (value) View.GONE else View.VISIBLE
        status.visibility = if (value) View.GONE else View.VISIBLE
        setPadding(dp(context, if (value) 6f else 12f), 0, dp(context, if (value) 6f else 12f), 0)
        val side = dp(context, 76f) // size of the regular icon slots
        // In compact mode status is hidden, so each icon row gets the whole side with weight 1,
        // and its slots share that width. In the full layout the rows wrap their fixed-size slots.
        leftIcons.layoutParams = when {
            value -> LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else -> LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        }
        rightIcons.layoutParams = when {
            value -> LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
            else -> LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT)
        }
        slots.forEachIndexed { index, slot ->
            if (index == homeIndex) {
                // The home tile: a fixed wide pill.
                val w = dp(context, if (value) 64f else 104f)
                slot.root.layoutParams = FrameLayout.LayoutParams(w, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                    marginStart = dp(context, if (value) 4f else 16f)
                    marginEnd = dp(context, if (value) 4f else 16f)
                }
                slot.pill.layoutParams = FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    dp(context, if (value) 58f else 68f), Gravity.CENTER)
                slot.root.translationY = 0f
            } else {
                // Example: in compact mode three right-side slots, each with weight 1, get a third
                // of the row each, 76dp high. In the full layout each is a 76dp square.
                slot.root.layoutParams = if (value) LayoutParams(0, side, 1f)
                else LayoutParams(side, side)
                slot.pill.layoutParams = if (value) FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    dp(context, 52f), Gravity.CENTER).apply { marginStart = dp(context, 3f); marginEnd = dp(context, 3f) }
                else FrameLayout.LayoutParams(dp(context, 68f), dp(context, 68f), Gravity.CENTER)
            }
            // The home icon is 2dp larger than the others in both modes: 40 against 38 in the full
            // layout and 32 against 30 in compact.
            val iconSize = if (index == homeIndex) dp(context, if (value) 32f else 40f)
            else dp(context, if (value) 30f else 38f)
            slot.icon.layoutParams = FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER)
        }
    }

    fun setState(main: Int, open: Set<Int>) {
        // The pop animation runs only when the selection changes, so repeated calls with the same
        // main only restyle. An out-of-range main such as -1 is stored but animates nothing, and
        // no slot is styled as selected.
        if (main != lastMain) {
            lastMain = main
            slots.getOrNull(main)?.pill?.let { pill ->
                // pop the newly selected pill with an overshoot
                pill.scaleX = 0.5f; pill.scaleY = 0.5f
                pill.animate().scaleX(1f).scaleY(1f).setDuration(320)
                    .setInterpolator(OvershootInterpolator(2.5f)).start()
            }
        }

        // Every slot's background and tint are set again on each call, so the look depends only on
        // main and open, not on earlier calls.
        slots.forEachIndexed { index, slot ->
            val selected = index == main
            if (index == homeIndex) {
                // Home tile: gradient pill, stronger and raised when selected; icon drawn white.
                slot.pill.background = GradientDrawable(GradientDrawable.Orientation.TL_BR,
                    if (selected) intArrayOf(Palette.accent, Palette.accent2)
                    else intArrayOf(Color.argb(90, 61, 214, 255), Color.argb(90, 124, 92, 255)))
                    .apply {
                        cornerRadius = dp(context, 22f).toFloat()
                        setStroke(dp(context, 1f), Color.argb(if (selected) 140 else 70, 255, 255, 255))
                    }
                slot.pill.elevation = dp(context, if (selected) 10f else 4f).toFloat()
                // Keeping the icon one unit above the pill's elevation makes it draw on top of the
                // raised pill.
                slot.icon.elevation = slot.pill.elevation + 1f
                slot.icon.setColorFilter(Color.WHITE)
                slot.icon.alpha = 1f
            } else {
                // Other icons: a highlight pill on the selected one, a fainter pill on open ones;
                // tinted icons follow the selection colour.
                slot.pill.background = when {
                    selected -> roundRect(Color.argb(56, 61, 214, 255), dp(context, pillRadius()))
                    index in open -> roundRect(Palette.header, dp(context, pillRadius()))
                    else -> null
                }
                // Only entries created with tint set get a colour filter here; other icons keep
                // their drawable's colours.
                if (slot.tint) slot.icon.setColorFilter(if (selected) Palette.accent else Palette.text)
                // Tinted icons are dimmed only when they are neither selected nor open.
                slot.icon.alpha = if (slot.tint && !selected && index !in open) 0.72f else 1f
            }
        }
    }

    private fun pillRadius() = if (compact == true) 16f else 20f

    /** Shows a count badge on the slot at [index]; hidden when the count is zero. */
    fun setBadge(index: Int, count: Int) {
        // An index with no slot is ignored.
        val badge = slots.getOrNull(index)?.badge ?: return
        // Counts above 99 are capped in the text, so 150 shows "99+".
        val text = if (count > 99) "99+" else count.toString()
        // The badge pops only when the count is positive and the shown text changes, so repeating
        // a count does not re-animate it. A drop to zero hides the badge without animating.
        if (count > 0 && badge.text.toString() != text) {
            badge.scaleX = 1.6f; badge.scaleY = 1.6f
            badge.animate().scaleX(1f).scaleY(1f).setDuration(300)
                .setInterpolator(OvershootInterpolator(2f)).start()
        }
        badge.text = text
        badge.visibility = if (count > 0) View.VISIBLE else View.GONE
    }
}
