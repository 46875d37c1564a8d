/*
 * A deck tile that shows one of three things: a built-in tile, a hosted app widget, or a tappable
 * "add" placeholder that hands the slot to onAdd. refresh reads the slot's assignment from
 * WidgetHub and rebuilds only when the assignment changes. When it rebuilds, it swaps the content
 * view and toggles the placeholder's visibility. For hosted widgets it keeps the
 * AppWidgetHostView, and reportSize sends that view the tile's size in dp after content is added
 * and on every size change.
 */
package com.zenvonia.toodrive.deck

import android.appwidget.AppWidgetHostView
import android.appwidget.AppWidgetManager
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.widgets.WidgetHub

/**
 * One deck slot: a hosted Android app widget, one of our own [Builtins]
 * tiles, or an empty "add" placeholder.
 */
class WidgetSlot(
    context: Context,
    val slot: Int,
    private val onAdd: (WidgetSlot) -> Unit,
) : DashCard(context, null) {

    private val manager = AppWidgetManager.getInstance(context)

    private val empty = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        gravity = Gravity.CENTER
        addView(label(context, 40f, Palette.textDim).apply { text = "+"; gravity = Gravity.CENTER })
        addView(label(context, 16f, Palette.textDim).apply { text = tr("Vidjet qo'shish"); gravity = Gravity.CENTER })
        setOnClickListener { onAdd(this@WidgetSlot) }
    }

    private var hostView: AppWidgetHostView? = null
    private var shown: View? = null
    /**
     * Records what is currently displayed; refresh compares against it to skip rebuilding.
     */
    private var shownKey = ""

    init {
        addView(empty, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
    }

    /** True while this slot shows content (vs. the empty placeholder). */
    val filled: Boolean get() = shown != null

    /** Show whatever is assigned to this slot, or the empty placeholder. */
    fun refresh() {
        val id = WidgetHub.slotId(context, slot)
        val builtin = WidgetHub.builtin(context, slot)
        // A built-in name takes precedence over the widget id; with no built-in and id 5 the key
        // is "id:5".
        val key = builtin ?: "id:$id"
        // The same assignment leaves the existing view alone, so a hosted widget is not recreated
        // on every refresh.
        if (key == shownKey) return
        shown?.let { removeView(it) }
        shown = null
        hostView = null
        // The key is stored before content is built, so if the widget info below is null, later
        // refreshes with the same key return early and keep the placeholder.
        shownKey = key

        val content: View? = when {
            builtin != null -> Builtins.create(context, builtin)
            // Id 0 yields no content, so the placeholder is shown.
            id == 0 -> null
            else -> {
                // A null info for the id also falls through to the placeholder.
                val info = manager.getAppWidgetInfo(id)
                info?.let {
                    WidgetHub.host(context).createView(context, id, it).apply {
                        setPadding(0, 0, 0, 0)
                        // hostView is set only for hosted widgets, so reportSize does nothing for
                        // built-ins.
                        hostView = this
                    }
                }
            }
        }

        if (content == null) { empty.visibility = VISIBLE; return }
        empty.visibility = GONE
        shown = content
        // Hosted app widgets get an 8dp inset; built-ins fill the whole tile.
        val pad = if (builtin != null) 0 else dp(context, 8f)
        addView(
            content,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
                setMargins(pad, pad, pad, pad)
            },
        )
        // If the slot is not laid out yet, reportSize returns early and onSizeChanged sends the
        // size later.
        reportSize()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        reportSize()
    }

    /** Tells the hosted widget its current size in dp. */
    private fun reportSize() {
        val view = hostView ?: return
        if (width <= 0 || height <= 0) return
        val d = resources.displayMetrics.density
        // Converts pixels to dp, truncating: 840 px at density 2.625 gives 320 dp.
        val wDp = (width / d).toInt()
        val hDp = (height / d).toInt()
        // Passes the same value as both minimum and maximum width and height.
        view.updateAppWidgetSize(null, wDp, hDp, wDp, hDp)
    }
}
