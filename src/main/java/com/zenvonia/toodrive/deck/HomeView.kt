/*
 * The Home tile: a clock block with the car placed against it, and the cards in HomeLayout's order
 * ("nav", "media", "slot0".."slot3"), skipping hidden ones, each one or two columns wide. It
 * rebuilds on HomeLayout and WidgetHub changes. An empty slot's "add" and HomeLayout.onAddRequest
 * open a picker of the built-in widgets and the phone's app-widget providers.
 */
package com.zenvonia.toodrive.deck

import android.annotation.SuppressLint
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.widgets.WidgetBindActivity
import com.zenvonia.toodrive.widgets.WidgetHub
import java.text.DateFormat
import java.util.Date

/**
 * Wires the clock block and the card grid side by side; while attached it listens to WidgetHub and
 * holds HomeLayout's two callbacks, and each rebuild redraws every card from HomeLayout's current
 * order, sizes and hidden flags.
 */
@SuppressLint("ViewConstructor")
class HomeView(context: Context, private val host: TileView.Host) : LinearLayout(context), WidgetHub.Listener {
    /**
     * The default key set handed to HomeLayout.order; card() maps "nav" and "media" to fixed cards
     * and reads the digit after "slot" as the widget slot index.
     */
    private val keys = listOf("nav", "media", "slot0", "slot1", "slot2", "slot3")
    private val clockBlock = FrameLayout(context)
    private val car = CarHeroView(context)
    private val time = label(context, 64f, Palette.text, bold = true).apply { maxLines = 1 }
    private val date = label(context, 18f, Palette.textDim).apply { maxLines = 1 }
    private val cards = LinearLayout(context).apply { orientation = VERTICAL }
    /**
     * Reposts itself every second once posted from onAttachedToWindow; the removeCallbacks in
     * onDetachedFromWindow ends the chain, so the clock only ticks while attached.
     */
    private val tick = object : Runnable {
        override fun run() { showTime(); postDelayed(this, 1000) }
    }

    init {
        orientation = HORIZONTAL
        val words = LinearLayout(context).apply { orientation = VERTICAL; addView(time); addView(date) }
        val pad = dp(context, 16f)
        words.setPadding(pad, pad, pad, pad)
        // The car is added before the words, and a FrameLayout draws children in order, so the
        // clock text lies on top of the car.
        clockBlock.addView(car, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        clockBlock.addView(words, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        // On every layout pass the words' bounds, in clockBlock coordinates, go to the car so it
        // can be placed against the clock rather than under it.
        words.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            car.clockTop = v.top.toFloat(); car.clockBottom = v.bottom.toFloat(); car.clockRight = v.right.toFloat()
        }
        // Both halves start at weight 1; rebuild replaces the cards' weight with one derived from
        // HomeLayout.share.
        addView(clockBlock, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
        addView(cards, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
    }

    /**
     * Both callbacks are kept in fields so onDetachedFromWindow can compare them by identity; a
     * fresh lambda on each attach would never match.
     */
    private val onLayoutChange: () -> Unit = { rebuild() }
    private val onAddRequest: () -> Unit = {
        pick((0..3).firstOrNull { WidgetHub.builtin(context, it) == null && WidgetHub.slotId(context, it) == 0 } ?: 0)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WidgetHub.acquire(context, this)
        HomeLayout.onChange = onLayoutChange
        HomeLayout.onAddRequest = onAddRequest
        // Starts the once-a-second clock chain.
        post(tick)
        rebuild()
    }

    override fun onDetachedFromWindow() {
        WidgetHub.release(this)
        // Another Home screen may have taken the callbacks since; only this one's are cleared.
        if (HomeLayout.onChange === onLayoutChange) HomeLayout.onChange = null
        if (HomeLayout.onAddRequest === onAddRequest) HomeLayout.onAddRequest = null
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    /**
     * Any widget change redraws every card rather than just the affected slot.
     */
    override fun onWidgetsChanged() = rebuild()

    /**
     * Uses the device locale's short time and full date formats, so the text follows the phone's
     * language and 12/24-hour style.
     */
    private fun showTime() {
        val now = Date()
        time.text = DateFormat.getTimeInstance(DateFormat.SHORT).format(now)
        date.text = DateFormat.getDateInstance(DateFormat.FULL).format(now)
    }

    /** Lays the shown cards out two columns wide, a size-2 card taking a whole row. */
    private fun rebuild() {
        showTime()
        val share = HomeLayout.share(context)
        (cards.layoutParams as? LayoutParams)?.weight = share / (1 - share)
        cards.removeAllViews()
        var row: LinearLayout? = null
        // Starting at 2 forces the first card to open a new row, which is also why row!! below is
        // never null.
        var used = 2
        for (key in HomeLayout.order(context, keys).filterNot { HomeLayout.hidden(context, it) }) {
            // Sizes outside 1..2 are clamped.
            val size = HomeLayout.size(context, key).coerceIn(1, 2)
            // A card that does not fit the current row starts a new one: sizes 1, 1, 2, 1 give
            // rows [1,1], [2], [1]; a lone size-1 card still fills its row, as weights are
            // relative.
            if (used + size > 2) {
                // Every row gets weight 1, so all rows share the height equally.
                row = LinearLayout(context).also { cards.addView(it, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f)) }
                used = 0
            }
            used += size
            row!!.addView(card(key), LayoutParams(0, LayoutParams.MATCH_PARENT, size.toFloat()).apply {
                val m = dp(context, 6f); setMargins(m, m, m, m)
            })
        }
    }

    private fun card(key: String): View = when (key) {
        "nav" -> DashCard(context, null).apply {
            // The nav card takes the first deck web tile whose package belongs to the first
            // Catalog group.
            val map = DeckStore.entries(context).map { it.spec }.filterIsInstance<WebTileSpec>()
                .firstOrNull { spec -> Catalog.groups.first().apps.any { it.appPackage == spec.appPackage } }
            addView(label(context, 22f, Palette.text, bold = true).apply {
                // Without such a tile the card shows a generic label and has no click action.
                text = map?.title ?: tr("Xarita"); gravity = Gravity.CENTER
            }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            if (map != null) setOnClickListener { host.openWeb(WebShortcut(map.title, map.url, Palette.accent, map.appPackage)) }
        }
        "media" -> DashCard(context, null).apply { addView(NowPlayingBar(context, placeholder = true), FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)) }
        else -> WidgetSlot(context, key.removePrefix("slot").toInt()) { pick(it.slot) }.apply { refresh() }
    }

    /** The widget picker for [slot]: built-ins first, then the phone's app widgets. */
    private fun pick(slot: Int) {
        val list = LinearLayout(context).apply { orientation = VERTICAL }
        val pad = dp(context, 24f)
        list.setPadding(pad, pad, pad, pad)
        list.addView(heading(tr("Vidjet tanlang"), 26f))
        list.addView(heading(tr("TooDrive vidjetlari"), 15f))
        for (builtin in Builtins.list(context)) {
            list.addView(choice(builtin.title, builtin.subtitle) {
                WidgetHub.assignBuiltin(context, slot, builtin.key)
                host.exitFullscreen()
            })
        }
        val manager = AppWidgetManager.getInstance(context)
        // A null manager yields an empty list, so neither the heading nor any provider row
        // appears.
        val providers = manager?.installedProviders.orEmpty()
        if (providers.isNotEmpty()) list.addView(heading(tr("Ilovalarning o'z vidjetlari"), 15f))
        for (info in providers) {
            list.addView(choice(info.loadLabel(context.packageManager), info.provider.packageName) {
                // A fresh id is allocated and bound silently if the system allows it;
                // WidgetBindActivity receives the id, slot, provider and whether that bind
                // succeeded.
                val id = WidgetHub.host(context).allocateAppWidgetId()
                val bound = manager.bindAppWidgetIdIfAllowed(id, info.provider)
                // The view's context need not be an Activity, and starting an activity from one
                // that is not needs FLAG_ACTIVITY_NEW_TASK.
                context.startActivity(Intent(context, WidgetBindActivity::class.java)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(WidgetBindActivity.EXTRA_ID, id)
                    .putExtra(WidgetBindActivity.EXTRA_SLOT, slot)
                    .putExtra(WidgetBindActivity.EXTRA_PROVIDER, info.provider)
                    .putExtra(WidgetBindActivity.EXTRA_BOUND, bound))
                host.exitFullscreen()
            })
        }
        // The last choice only leaves the picker, changing nothing.
        list.addView(choice(tr("Orqaga"), "") { host.exitFullscreen() })
        host.enterFullscreen(ScrollView(context).apply { addView(list) }) {}
    }

    private fun heading(text: String, size: Float) = label(context, size, Palette.textDim, bold = true).apply {
        this.text = text
        setPadding(0, dp(context, 12f), 0, dp(context, 8f))
    }

    private fun choice(title: String, subtitle: String, action: () -> Unit): View = LinearLayout(context).apply {
        orientation = VERTICAL
        background = roundRect(Color.parseColor("#14FFFFFF"), dp(context, 16f))
        val pad = dp(context, 16f)
        setPadding(pad, pad / 2, pad, pad / 2)
        addView(label(context, 19f, Palette.text, bold = true).apply { text = title })
        // An empty subtitle, as the back choice passes, drops the second line.
        if (subtitle.isNotEmpty()) addView(label(context, 14f, Palette.textDim).apply { text = subtitle })
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { bottomMargin = dp(context, 8f) }
        setOnClickListener { action() }
    }
}
