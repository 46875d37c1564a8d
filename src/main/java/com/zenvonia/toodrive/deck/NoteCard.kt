/*
 * Builds one notification card row: app icon, a text column with app and time, title and body, a
 * "Javob" pill and a close icon. reply and close are public so the owner can attach their own
 * actions. bind() fills the views from a Note and stores it. When the width crosses 300 dp,
 * onSizeChanged posts fit(), which resizes the icon, adjusts close and padding, and rebinds the
 * stored note so the meta text and reply visibility follow the new width. Tapping the card toggles
 * the expanded state, which raises the title and body line limits.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.text.format.DateFormat
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout

import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.Note

import java.util.Date

/**
 * Bitta bildirishnoma KARTASI:
 *   [ ilova ikonkasi ] [ ILOVA NOMI · 14:32 ] [ Javob ] [ x ]
 *                      [ Sarlavha           ]
 *                      [ Matn...            ]
 *
 * Bosilganda matn va sarlavha yoyiladi, yana bosilganda qisqaradi.
 *
 * Ikki o'lcham bor:
 *   - TO'LIQ: ikonka + ilova/vaqt + sarlavha + yozuv + javob + o'chirish belgisi
 *   - YIG'IQROQ (compact): javob va o'chirish belgisi ko'rsatilmaydi
 *
 * Tor joyda (narrow) ikonka kichrayadi, vaqt, javob va o'chirish belgisi yashiriladi.
 */
class NoteCard(context: Context, private val compact: Boolean) : LinearLayout(context) {

    private val icon = ImageView(context)
    private val meta = label(context, 14f, Palette.textDim).apply {
        isAllCaps = true
        letterSpacing = 0.08f
        maxLines = 1
    }
    private val title = label(context, 20f, Palette.text, true).apply { maxLines = 1 }
    private val body = label(context, 17f, Palette.textDim).apply { maxLines = 2 }
    /**
     * Starts GONE. bind() shows it only when the note has a reply and the card is neither compact
     * nor narrow.
     */
    val reply = label(context, 15f, Palette.accent, true).apply {
        text = tr("Javob")
        gravity = Gravity.CENTER
        maxLines = 1
        background = roundRect(Color.parseColor("#1F3DD6FF"), dp(context, 22f))
        setPadding(dp(context, 16f), 0, dp(context, 16f), 0)
        visibility = GONE
    }
    val close = ImageView(context).apply {
        setImageResource(R.drawable.ic_close)
        setColorFilter(Palette.textDim)
        val p = dp(context, 16f)
        setPadding(p, p, p, p)
    }

    /**
     * True while the card is narrower than 300 dp. Changed only in onSizeChanged.
     */
    private var narrow = false
    private var note: Note? = null

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = roundRect(Palette.header, dp(context, 20f))

        val pad = dp(context, 16f)
        // Right padding is zero while close is shown, since close carries its own 56 dp box with
        // padding. Compact mode sets it to pad below.
        setPadding(pad, dp(context, 14f), 0, dp(context, 14f))
        clipRound(icon, dp(context, 12f))
        addView(icon, LayoutParams(dp(context, 52f), dp(context, 52f)).apply { marginEnd = pad })

        val texts = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(meta)
            addView(title)
            addView(body)
        }
        addView(texts, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        addView(reply, LayoutParams(LayoutParams.WRAP_CONTENT, dp(context, 44f)).apply { marginStart = dp(context, 8f) })
        addView(close, LayoutParams(dp(context, 56f), dp(context, 56f)))
        // Yig'iqroq o'lchamida o'chirish belgisi ko'rsatilmaydi
        if (compact) {
            close.visibility = GONE
            setPadding(pad, dp(context, 14f), pad, dp(context, 14f))
        }

        // Toggles the body between 2 and 12 lines and the title between 1 (2 when narrow) and 3
        // lines.
        setOnClickListener {
            expanded = !expanded
            body.maxLines = if (expanded) 12 else 2
            title.maxLines = if (expanded) 3 else if (narrow) 2 else 1
        }
    }

    /**
     * Declared after init but read only from the click listener and fit(), both of which run after
     * construction.
     */
    private var expanded = false

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val now = w < dp(context, 300f)
        // Reacts only when the 300 dp threshold is crossed. The change is posted, so layout params
        // are altered after the current layout pass rather than inside it.
        if (now != narrow) { narrow = now; post { fit() } }
    }

    private fun fit() {
        val pad = dp(context, 16f)
        val size = dp(context, if (narrow) 40f else 52f)
        (icon.layoutParams as LayoutParams).apply {
            width = size; height = size
            marginEnd = if (narrow) dp(context, 12f) else pad
        }
        // Reassigning the mutated params makes the icon request a new layout with the new size.
        icon.layoutParams = icon.layoutParams
        if (!compact) {
            close.visibility = if (narrow) GONE else VISIBLE
            // Full cards get right padding only when narrow, which is when close is hidden.
            setPadding(pad, dp(context, 14f), if (narrow) pad else 0, dp(context, 14f))
        }
        // Tor joyda sarlavha ikki qatorgacha, yoyilganda uch qatorgacha
        title.maxLines = if (expanded) 3 else if (narrow) 2 else 1
        // Rebinds so that the meta text and reply visibility reflect the new narrow value.
        note?.let { bind(it) }
    }

    fun bind(note: Note) {
        this.note = note
        icon.setImageDrawable(note.icon)
        // Treats note.time as epoch milliseconds and formats it as a 24-hour clock time.
        val time = DateFormat.format("HH:mm", Date(note.time))
        meta.text = if (narrow) note.app else "${note.app} · $time"
        title.text = note.title
        // An empty title or body is hidden instead of leaving a blank line.
        title.visibility = if (note.title.isEmpty()) GONE else VISIBLE
        body.text = note.text
        body.visibility = if (note.text.isEmpty()) GONE else VISIBLE
        reply.visibility = if (note.reply != null && !compact && !narrow) VISIBLE else GONE
    }

}
