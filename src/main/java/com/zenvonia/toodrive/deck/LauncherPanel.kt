/*
 * Shows saved web shortcuts and the phone's launchable apps as tile grids, with the web section
 * above the apps section. Attaching to a window starts a background query for launcher activities,
 * and its sorted result is posted back to the main thread. A size change works out how many 120dp
 * cells fit and posts a rebuild when that count changes. Each rebuild needs a nonzero column count
 * and runs whenever either the apps or the column count arrives, so whichever comes second draws
 * the full grid. Tapping a tile plays a short shrink animation and passes the item to onWeb or
 * onApp.
 */
package com.zenvonia.toodrive.deck

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import com.zenvonia.toodrive.lang.tr
import kotlin.concurrent.thread

/**
 * The deck's app launcher: saved web shortcuts plus the phone's own apps,
 * all in one scrollable icon grid, with web links pinned first. Apps are
 * queried off the main thread.
 */
@SuppressLint("ViewConstructor")
class LauncherPanel(
    context: Context,
    private val shortcuts: List<WebShortcut>,
    private val onWeb: (WebShortcut) -> Unit,
    private val onApp: (pkg: String, label: String) -> Unit,
) : FrameLayout(context) {

    val scroll = ScrollView(context)
    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    /**
     * Cell width in pixels, used only to work out the column count.
     */
    private val cell = dp(context, 120f)
    /**
     * Zero means no size has been seen yet, and rebuild draws nothing until onSizeChanged sets it.
     */
    private var columns = 0
    private var apps: List<AppEntry> = emptyList()
    /**
     * Set while a query is running, so attaching again before it finishes does not start a second
     * thread.
     */
    private var loading = false

    init {
        content.setPadding(dp(context, 16f), dp(context, 8f), dp(context, 16f), dp(context, 16f))
        scroll.isVerticalScrollBarEnabled = false
        scroll.addView(content)
        addView(scroll, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // An empty result leaves apps empty, so a later attach queries again.
        if (apps.isEmpty() && !loading) load()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Subtracts the 16dp left and right padding of content and then divides as integers; at
        // density 1, a width of 532 gives 500 / 120 = 4 columns, and anything narrower than one
        // cell still gives 1.
        val cols = ((w - dp(context, 32f)) / cell).coerceAtLeast(1)
        if (cols != columns) {
            columns = cols
            // Posted so the children are replaced after the current layout pass instead of during
            // it.
            post { rebuild() }
        }
    }

    private fun load() {
        loading = true
        val pm = context.packageManager
        val main = Handler(Looper.getMainLooper())
        // The query, labels and icons are loaded on this worker thread, and apps and loading are
        // only changed in the posted block on the main thread.
        thread(name = "launcher-load") {
            val intent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            // Drops this app's own package and keeps one entry per package, so an app with several
            // launcher activities gets one tile, then sorts by lowercase label.
            val loaded = pm.queryIntentActivities(intent, 0)
                .filter { it.activityInfo.packageName != context.packageName }
                .distinctBy { it.activityInfo.packageName }
                .map { AppEntry(it.activityInfo.packageName, it.loadLabel(pm).toString(), it.loadIcon(pm)) }
                .sortedBy { it.label.lowercase() }
            main.post {
                loading = false
                apps = loaded
                rebuild()
            }
        }
    }

    private fun rebuild() {
        if (columns == 0) return
        // Every rebuild discards and recreates all tiles in both sections.
        content.removeAllViews()
        content.addView(section(tr("Veb")))
        grid(shortcuts.map { s -> item(s.title, appIconOrNull(context, s.appPackage), s) { onWeb(s) } })
        content.addView(
            section(
                tr(if (apps.isEmpty()) "Ilovalar yuklanmoqda…" else "Telefon ilovalari"),
            ),
        )
        grid(apps.map { a ->
            item(a.label, a.icon, null) { onApp(a.packageName, a.label) }
        })
    }

    private fun section(text: String) = label(context, 14f, Palette.textDim, true).apply {
        this.text = text
        isAllCaps = true
        letterSpacing = 0.12f
        setPadding(0, dp(context, 12f), 0, dp(context, 8f))
    }

    private fun grid(items: List<View>) {
        // Splits the tiles into rows; for example, 10 tiles in 4 columns give rows of 4, 4 and 2.
        items.chunked(columns).forEach { row ->
            val line = LinearLayout(context).apply { orientation = LinearLayout.HORIZONTAL }
            // Zero width with weight 1 makes every tile take an equal share of the row.
            row.forEach { line.addView(it, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f)) }
            // Pads a short last row with blank weighted views, so a row of 2 in 4 columns keeps
            // its tiles the same width as tiles in full rows.
            repeat(columns - row.size) {
                line.addView(View(context), LinearLayout.LayoutParams(0, 1, 1f))
            }
            content.addView(line)
        }
    }

    private fun item(
        name: String,
        icon: Drawable?,
        shortcut: WebShortcut?,
        action: () -> Unit,
    ): View {
        val tile = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
            setPadding(0, dp(context, 12f), 0, dp(context, 12f))
            // The action runs right away, without waiting for the 70ms shrink and 140ms restore to
            // finish.
            setOnClickListener {
                it.animate().scaleX(0.9f).scaleY(0.9f).setDuration(70).withEndAction {
                    it.animate().scaleX(1f).scaleY(1f).setDuration(140).start()
                }.start()
                action()
            }
        }
        val box = dp(context, 68f)
        // Without an icon, the tile shows the first character of the name on a rounded square in
        // the shortcut's color, or in Palette.header when no shortcut is given.
        if (icon != null) {
            tile.addView(ImageView(context).apply { setImageDrawable(icon) }, LinearLayout.LayoutParams(box, box))
        } else {
            tile.addView(
                TextView(context).apply {
                    text = name.take(1)
                    gravity = Gravity.CENTER
                    setTextColor(Palette.text)
                    textSize = 28f
                    background = roundRect(shortcut?.color ?: Palette.header, dp(context, 12f))
                },
                LinearLayout.LayoutParams(box, box),
            )
        }
        tile.addView(
            label(context, 15f, Palette.text).apply {
                text = name
                gravity = Gravity.CENTER
                maxLines = 1
                setPadding(dp(context, 4f), dp(context, 6f), dp(context, 4f), 0)
            },
        )
        return tile
    }
}
