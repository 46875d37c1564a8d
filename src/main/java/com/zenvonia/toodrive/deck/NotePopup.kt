/*
 * Shows one notification in a card and lets the user answer it with a preset reply pill or with
 * text typed on the on-screen keyboard. show fills the header and rebuilds the reply pills for
 * each note, and setComposing swaps between the pill row and the compose area. Keyboard callbacks
 * edit the shared typed buffer, and showTyped mirrors that buffer into the field. Both the pills
 * and the send path end in submit, which hands the text to NotifyStore.reply, shows a result line
 * and then calls onClose after a delay.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.text.format.DateFormat
import android.view.Gravity
import android.view.animation.PathInterpolator
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.Note
import com.zenvonia.toodrive.notify.NotifyStore
import java.util.Date

/**
 * Expanded notification popup: shows a note, offers quick-reply chips and an on-screen keyboard
 * for composing a reply, which is sent through NotifyStore.
 */
class NotePopup(
    context: Context,
    private val onHold: () -> Unit,
    private val onClose: () -> Unit,
    private val onOpenList: () -> Unit,
) : LinearLayout(context) {

    /**
     * Stays null until the first show call, so submit does nothing before a note has been set.
     */
    private var note: Note? = null
    private val closeLater = Runnable { onClose() }
    private val typed = StringBuilder()
    /**
     * Public callers can read whether the compose area is open, but only this class changes it.
     */
    var composing = false
        private set

    private val icon = ImageView(context)
    private val meta = label(context, 14f, Palette.textDim).apply { isAllCaps = true; letterSpacing = .08f; maxLines = 1 }
    private val title = label(context, 23f, Palette.text, bold = true).apply { maxLines = 2 }
    private val body = label(context, 19f, Palette.text).apply {
        maxLines = 5; setLineSpacing(dp(context, 2f).toFloat(), 1f); alpha = .82f
    }
    private val chips = LinearLayout(context)
    private val chipScroll = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
    private val field = label(context, 19f, Palette.text).apply {
        maxLines = 2; gravity = Gravity.CENTER_VERTICAL
        background = roundRect(Color.parseColor("#1FFFFFFF"), dp(context, 12f))
        setPadding(dp(context, 16f), 0, dp(context, 16f), 0)
    }
    /**
     * The send button submits the whole buffer, the same as the keyboard's enter key.
     */
    private val send = pill(tr("Yuborish"), accent = true) { submit(typed.toString()) }
    private val compose = LinearLayout(context).apply { orientation = VERTICAL; visibility = GONE }
    private val status = label(context, 17f, Palette.accent, bold = true).apply {
        gravity = Gravity.CENTER; visibility = GONE
    }

    /**
     * Every keyboard edit refreshes the field through showTyped, and backspace on an empty buffer
     * changes nothing.
     */
    private val keyboard = DeckKeyboard(
        context,
        onText = { typed.append(it); showTyped() },
        onDelete = { if (typed.isNotEmpty()) typed.setLength(typed.length - 1); showTyped() },
        onEnter = { submit(typed.toString()) },
        onClose = { setComposing(false) },
    )

    init {
        // Being clickable lets the card take taps on its empty areas instead of letting them fall
        // through to views behind it.
        orientation = VERTICAL; isClickable = true; elevation = dp(context, 16f).toFloat()
        background = GradientDrawable().apply {
            setColor(Color.parseColor("#F7172030")); cornerRadius = dp(context, 28f).toFloat()
            setStroke(dp(context, 1f), Palette.cardStroke)
        }
        val pad = dp(context, 20f); setPadding(pad, dp(context, 18f), pad, dp(context, 18f))

        // Header: app icon, app name and time, title, body, close button.
        addView(LinearLayout(context).apply {
            gravity = Gravity.TOP
            clipRound(icon, dp(context, 16f))
            addView(icon, LinearLayout.LayoutParams(dp(context, 60f), dp(context, 60f)).apply {
                marginEnd = dp(context, 16f)
            })
            addView(LinearLayout(context).apply {
                orientation = VERTICAL
                addView(meta)
                addView(title)
                addView(body, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(context, 4f) })
            }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
            addView(ImageView(context).apply {
                setImageResource(R.drawable.ic_close); setColorFilter(Palette.text); scaleType = ImageView.ScaleType.CENTER
                background = roundRect(Color.parseColor("#1FFFFFFF"), dp(context, 24f))
                springy(); setOnClickListener { onClose() }
            }, LinearLayout.LayoutParams(dp(context, 48f), dp(context, 48f)).apply { marginStart = dp(context, 12f) })
            // Tapping the header closes the popup and opens the list. The close button has its own
            // listener, so tapping it only closes.
            setOnClickListener { onClose(); onOpenList() }
        })

        // Quick-reply chips; a note without a reply action gets none.
        chipScroll.addView(chips)
        addView(chipScroll, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT).apply { topMargin = dp(context, 16f) })

        // Compose area: the typed-text field with the send button, and the keyboard below.
        compose.addView(LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            addView(field, LinearLayout.LayoutParams(0, dp(context, 56f), 1f))
            addView(send)
        }, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply { topMargin = dp(context, 14f) })
        // This starting height of 250dp equals the upper bound that roomHeight clamps to.
        compose.addView(keyboard, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 250f)).apply {
            topMargin = dp(context, 10f)
        })
        keyboard.background = null   // the popup provides the background
        addView(compose)

        addView(status, LayoutParams(LayoutParams.MATCH_PARENT, dp(context, 56f)).apply { topMargin = dp(context, 12f) })
    }

    private fun pill(text: String, accent: Boolean = false, onClick: () -> Unit) =
        label(context, 17f, if (accent) Palette.bgBottom else Palette.text, bold = true).apply {
            this.text = text; gravity = Gravity.CENTER; maxLines = 1
            background = roundRect(if (accent) Palette.accent else Color.parseColor("#1FFFFFFF"), dp(context, 26f))
            setPadding(dp(context, 20f), 0, dp(context, 20f), 0)
            // Setting layoutParams here means addView places each pill at 52dp high with an 8dp
            // gap after it.
            layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 52f)).apply { marginEnd = dp(context, 8f) }
            springy(); setOnClickListener { onClick() }
        }

    fun show(note: Note, compose: Boolean = false) {
        this.note = note
        // A close still pending from a reply sent for the previous note must not close this one.
        removeCallbacks(closeLater)
        // Each note starts with an empty reply buffer, so text typed for the previous note is
        // dropped.
        typed.setLength(0)
        icon.setImageDrawable(note.icon); icon.visibility = if (note.icon == null) GONE else VISIBLE
        // This uses note.time as epoch milliseconds and formats it as 24-hour time, and isAllCaps
        // upper-cases the whole line.
        meta.text = "${note.app} · ${DateFormat.format("HH:mm", Date(note.time))}"
        title.text = note.title; title.visibility = if (note.title.isEmpty()) GONE else VISIBLE
        body.text = note.text; body.visibility = if (note.text.isEmpty()) GONE else VISIBLE
        status.visibility = GONE; send.text = tr("Yuborish")

        chips.removeAllViews()
        val action = note.reply
        if (action != null) {
            chips.addView(pill(tr("Javob yozish"), accent = true) { setComposing(true) })
            // The app's own reply choices first, then generic ones; at most six chips.
            val real = action.remoteInputs?.flatMap { it.choices?.map { c -> c.toString() } ?: emptyList() } ?: emptyList()
            (real + listOf(tr("Ha"), tr("Yo'q"), tr("Hozir rulda, keyinroq yozaman"), tr("Qo'ng'iroq qilaman")))
                .distinct().take(6).forEach { r -> chips.addView(pill(r) { submit(r) }) }
        }
        chipScroll.scrollTo(0, 0)
        // A compose request is ignored for a note without a reply action, because no pills or
        // reply path exist for it.
        setComposing(compose && action != null)
    }

    private fun setComposing(on: Boolean) {
        composing = on
        compose.visibility = if (on) VISIBLE else GONE
        // The pill row is hidden while composing, and also when the note produced no pills.
        chipScroll.visibility = if (on || chips.childCount <= 0) GONE else VISIBLE
        body.maxLines = if (on) 2 else 5      // the keyboard takes vertical room, the message keeps some
        showTyped()
        if (on) {
            // Opening the compose area notifies the owner through onHold before the area slides up
            // 24dp and fades in over 320ms.
            onHold()
            compose.alpha = 0f; compose.translationY = dp(context, 24f).toFloat()
            compose.animate().alpha(1f).translationY(0f).setDuration(320)
                .setInterpolator(PathInterpolator(.2f, .9f, .1f, 1f)).start()
        }
        requestLayout()
    }

    private fun showTyped() {
        // When the buffer is empty the field shows a dimmed placeholder; otherwise it shows the
        // text with a bar appended as a caret.
        field.text = if (typed.isEmpty()) tr("Javob yozing…") else "$typed▏"
        field.setTextColor(if (typed.isEmpty()) Palette.textDim else Palette.text)
        // Whitespace-only text dims the send button even though it is not empty, which matches
        // submit rejecting blank text.
        send.alpha = if (typed.isBlank()) .4f else 1f
    }

    private fun submit(text: String) {
        val n = note ?: return
        // Blank text returns before onHold, so an empty send leaves the popup unchanged.
        if (text.isBlank()) return
        onHold()
        // The trimmed text is sent, and the same trimmed text appears in the success line.
        val ok = NotifyStore.reply(context, n, text.trim())
        // The compose area and pills are hidden directly here instead of through setComposing, so
        // the result line takes their place.
        compose.visibility = GONE; chipScroll.visibility = GONE; composing = false
        status.text = if (ok) tr("✓  Yuborildi: {0}", text.trim()) else tr("Yuborib bo'lmadi — ilovaning o'zida javob bering")
        status.setTextColor(if (ok) Palette.accent else Color.parseColor("#FF5A5A"))
        status.visibility = VISIBLE; status.alpha = 0f
        status.animate().alpha(1f).setDuration(240).start()
        requestLayout()
        // The popup closes itself 1.4s after a successful send and 3.2s after a failed one.
        postDelayed(closeLater, if (ok) 1400L else 3200L)
    }

    var roomHeight: Int = 0
        set(value) {                      // fit the keyboard into the available height
            // Inside this setter, field is the property's backing field, not the text field view.
            // A repeated value returns early and skips the layout update.
            if (field == value) return; field = value
            // For example, a value of 400dp leaves 170dp, which is kept as is. A value of 330dp
            // leaves 100dp, which is raised to 150dp, and 600dp leaves 370dp, which is capped at
            // 250dp.
            val h = (value - dp(context, 230f)).coerceIn(dp(context, 150f), dp(context, 250f))
            keyboard.layoutParams = keyboard.layoutParams.apply { height = h }
        }
}
