/*
 * Shows the NotifyStore's live notes as cards, then a dimmed history section with its own header,
 * and shows a status message and a settings button on top when there is nothing to list. While
 * attached, the panel is registered as a NotifyStore listener and rebuilds the whole list on each
 * onNotesChanged call. Attaching registers it and rebuilds once right away, and detaching
 * unregisters it. Close buttons on cards go back to NotifyStore, reply buttons pass the note to
 * onReply, and onCount gets the live-note count after every rebuild.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.provider.Settings
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.Note
import com.zenvonia.toodrive.notify.NotifyStore

/**
 * The notification deck page — the phone's notifications as cards.
 *
 * It rebuilds on store changes.
 */
class NotificationsPanel(
    context: Context,
    private val onReply: (Note) -> Unit,
    private val onCount: (Int) -> Unit,
) : FrameLayout(context), NotifyStore.Listener {

    val scroll = ScrollView(context)

    private val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val message = label(context, 18f, Palette.textDim).apply { gravity = Gravity.CENTER }
    /**
     * Opens the system notification-listener settings, where the user grants the access that
     * NotifyStore.hasAccess checks. FLAG_ACTIVITY_NEW_TASK lets the start work when context is not
     * an Activity.
     */
    private val grant = label(context, 18f, Palette.bgBottom, bold = true).apply {
        text = tr("Ruxsat berish")
        gravity = Gravity.CENTER
        background = roundRect(Palette.accent, dp(context, 20f))
        setPadding(dp(context, 28f), dp(context, 18f), dp(context, 28f), dp(context, 18f))
        setOnClickListener {
            context.startActivity(
                Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    init {
        val gap = dp(context, 8f)
        // Each card adds an 8dp bottom margin, so the bottom padding is reduced by gap: 16 - 8 =
        // 8dp of padding plus the last card's 8dp margin leaves 16dp under the last card.
        list.setPadding(dp(context, 16f), gap, dp(context, 16f), dp(context, 16f) - gap)
        scroll.isVerticalScrollBarEnabled = false
        scroll.addView(list)
        addView(scroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val empty = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            setPadding(gap * 2, gap, gap * 2, gap)
            addView(message)
            addView(grant, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                .apply { topMargin = dp(context, 14f) })
        }
        // Added after scroll, so this layer is drawn over the list and fills the same area. It
        // only looks empty when message is blank and grant is GONE.
        addView(empty, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotifyStore.addListener(this)
        // Rebuilds at once so the panel shows changes made while it was detached, since no
        // callbacks arrive then.
        onNotesChanged()
    }

    override fun onDetachedFromWindow() {
        NotifyStore.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onNotesChanged() {
        val notes = NotifyStore.notes
        // Every rebuild drops all cards and recreates them from the store's current lists. No view
        // is reused between calls.
        list.removeAllViews()
        for (note in notes) {
            val card = NoteCard(context, false)
            card.bind(note)
            // Closing a live card dismisses it through the store. History cards call forget
            // instead.
            card.close.setOnClickListener { NotifyStore.dismiss(note.key) }
            card.reply.setOnClickListener { onReply(note) }
            list.addView(card, LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
            ).apply { bottomMargin = dp(context, 8f) })
        }

        // Earlier notes follow under a header with a clear button, dimmed.
        val history = NotifyStore.history
        // The header and its clear button exist only while history has entries. Clearing it
        // triggers a rebuild without them.
        if (history.isNotEmpty()) {
            list.addView(LinearLayout(context).apply {
                gravity = Gravity.CENTER_VERTICAL
                addView(label(context, 14f, Palette.textDim, bold = true).apply {
                    text = tr("AVVALGILAR · {0}", history.size)
                    letterSpacing = 0.12f
                }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
                addView(label(context, 14f, Palette.textDim, bold = true).apply {
                    text = tr("Tozalash")
                    gravity = Gravity.CENTER
                    setPadding(dp(context, 14f), 0, dp(context, 14f), 0)
                    background = roundRect(Color.parseColor("#14FFFFFF"),
                        dp(context, 18f))
                    setOnClickListener { NotifyStore.clearHistory() }
                }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 36f)))
            }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                topMargin = dp(context, 8f)
                bottomMargin = dp(context, 8f)
            })
            for (note in history) {
                val card = NoteCard(context, false)
                card.bind(note)
                card.alpha = 0.62f
                card.close.setOnClickListener { NotifyStore.forget(note.key) }
                card.reply.setOnClickListener { onReply(note) }
                list.addView(card, LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
                ).apply { bottomMargin = dp(context, 8f) })
            }
        }

        // Only live notes are counted; history entries never reach onCount.
        onCount(notes.size)
        val access = NotifyStore.hasAccess(context)
        // The message shows only when both lists are empty, and a missing permission wins over
        // "not connected". With access and a connection, the no-new-notes text is shown.
        if (notes.isEmpty() && history.isEmpty()) {
            message.text = when {
                !access -> tr("Telefon bildirishnomalarini ko'rsatish uchun ruxsat kerak.\nSozlamalar telefonda ochiladi.")
                !NotifyStore.connected -> tr("Ulanmoqda…")
                else -> tr("Yangi bildirishnoma yo'q")
            }
        } else {
            message.text = ""
        }
        // This depends only on live notes and access. With no access, zero live notes and three
        // history entries, the button still shows beside the list while the message stays blank.
        grant.visibility = if (notes.isEmpty() && !access) VISIBLE else GONE
    }
}
