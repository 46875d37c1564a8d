/*
 * Shows a card for one package's notifications from NotifyStore: a header with icon, app label and
 * count badge, then up to three message rows. The layout is built once in init. The card
 * subscribes to the store when attached and unsubscribes when detached, refreshing right after
 * subscribing so it matches the current notes. Each change rebuilds all rows from scratch.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.NotifyStore

/** Виджет чата: превью последних сообщений приложения (живое из NotifyStore). */
class ChatWidget(context: Context, private val packageName: String) : LinearLayout(context), NotifyStore.Listener {

    /**
     * The count badge is a pill: its corner radius is 13dp and its height is set to 26dp below, so
     * the ends are fully round. minWidth keeps single digits from shrinking it.
     */
    private val count: TextView =
        label(context, 15f, Palette.bgBottom, bold = true).apply {
            gravity = Gravity.CENTER
            background = roundRect(Palette.accent, dp(context, 13f))
            minWidth = dp(context, 26f)
            setPadding(dp(context, 8f), 0, dp(context, 8f), 0)
        }
    /**
     * Holds the message rows or the empty-state line, replaced on every onNotesChanged.
     */
    private val rows = LinearLayout(context).apply { orientation = VERTICAL }

    init {
        orientation = VERTICAL
        background = widgetBackground(context)
        setPadding(dp(context, 14f), dp(context, 10f), dp(context, 14f), dp(context, 10f))

        // Header: icon + app label
        val header = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        val icon = ImageView(context).apply { setImageDrawable(appIconOrNull(context, packageName)) }
        header.addView(
            icon,
            LayoutParams(dp(context, 30f), dp(context, 30f)).apply { marginEnd = dp(context, 10f) },
        )
        // If the package lookup throws, for example when the app is not installed, the raw package
        // name is shown instead.
        val name = try {
            context.packageManager.getApplicationLabel(
                context.packageManager.getApplicationInfo(packageName, 0),
            ).toString()
        } catch (e: Exception) { packageName }
        header.addView(
            label(context, 16f, Palette.accent, bold = true).apply { text = name; maxLines = 1 },
            LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
        )
        // A fixed 26dp height, twice the 13dp corner radius, gives the badge its round ends.
        header.addView(count, LayoutParams(LayoutParams.WRAP_CONTENT, dp(context, 26f)))
        addView(header)

        // Recent messages
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f).apply { topMargin = dp(context, 6f) })
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotifyStore.addListener(this)
        // Notes may have changed while detached, so the card refreshes immediately instead of
        // waiting for the next callback.
        onNotesChanged()
    }

    override fun onDetachedFromWindow() {
        // The listener is removed before super so no further updates reach a detached view.
        NotifyStore.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onNotesChanged() {
        // Keeps the store's order, so the rows below show the first three matching notes in that
        // order.
        val mine = NotifyStore.notes.filter { it.packageName == packageName }
        count.text = mine.size.toString()
        count.visibility = if (mine.isEmpty()) GONE else VISIBLE
        rows.removeAllViews()
        // The empty state tells "no messages" apart from "notification access needed", depending
        // on NotifyStore.hasAccess.
        if (mine.isEmpty()) {
            rows.addView(
                label(context, 16f, Palette.textDim).apply {
                    text = tr(if (NotifyStore.hasAccess(context)) "Yangi xabar yo'q" else "Bildirishnomalarga ruxsat kerak")
                },
            )
            return
        }
        // Every row has weight 1, so the shown rows split the height equally, for example halves
        // when there are two notes.
        for (n in mine.take(3)) {
            val row = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
            row.addView(
                label(context, 16f, Palette.text, bold = true).apply {
                    // The title is capped at 120dp so the message text keeps the rest of the row.
                    text = n.title; maxLines = 1; maxWidth = dp(context, 120f)
                },
            )
            row.addView(
                label(context, 16f, Palette.textDim).apply {
                    // Newlines become spaces so a multi-line message shows its start on the single
                    // line.
                    text = n.text.replace('\n', ' '); maxLines = 1
                    setPadding(dp(context, 10f), 0, 0, 0)
                },
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
            )
            rows.addView(row, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
    }
}
