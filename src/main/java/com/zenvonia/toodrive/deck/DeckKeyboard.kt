/*
 * Draws an on-screen keyboard as a vertical LinearLayout: a rows area, rebuilt from the active
 * letter set, sits above a fixed bottom strip. Letter keys send their character through onText, in
 * uppercase while shift is on. Space sends a single space, and the delete, OK and close keys only
 * call their callbacks. Shift lasts for one letter: a letter press clears it and relabels the
 * keys. The language key swaps letter sets by rebuilding every row.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvonia.toodrive.R

/**
 * Our own keyboard: digits, a Latin and a Cyrillic layer, shift, space, delete, OK and close.
 * Emits the pressed character through [onText]; the other keys call their own callbacks.
 */
class DeckKeyboard(
    context: Context,
    private val onText: (String) -> Unit,
    private val onDelete: () -> Unit,
    private val onEnter: () -> Unit,
    private val onClose: () -> Unit
) : LinearLayout(context) {

    /**
     * Each string is one row and each character one key; both sets begin with the same digit row.
     */
    private val latin = listOf("1234567890", "qwertyuiop", "asdfghjkl'", "zxcvbnm,.-")
    private val cyrillic = listOf(
        "1234567890",
        "\u0439\u0446\u0443\u043a\u0435\u043d\u0433\u0448\u045e\u0437\u0445\u044a",
        "\u0444\u049b\u0432\u0430\u043f\u0440\u043e\u043b\u0434\u0436\u044d\u0493",
        "\u044f\u0447\u0441\u043c\u0438\u0442\u044c\u0431\u044e\u04b3\u0451"
    )
    private val rows = LinearLayout(context).apply { orientation = VERTICAL }
    private var useCyrillic = false
    private var shift = false
    /**
     * Letter keys of the current rows, kept so relabel can restyle them; build clears and refills
     * this list.
     */
    private val letters = ArrayList<TextView>()
    private val shiftKey: TextView
    private val language: TextView

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#F00B0F16"))
        val p = dp(context, 6f)
        setPadding(p, p, p, p)
        // Weight 4 against the bottom strip's 1 gives the letter rows four fifths of the height.
        addView(rows, LayoutParams(LayoutParams.MATCH_PARENT, 0, 4f))

        // Both keys must exist before build runs at the end of init, because build sets the
        // language key's text and relabel colours shiftKey.
        language = key("\u040e\u0417", 1.4f) { useCyrillic = !useCyrillic; build() }
        shiftKey = key("\u21e7", 1.4f) { shift = !shift; relabel() }
        val bottom = LinearLayout(context).apply {
            orientation = HORIZONTAL
            addView(shiftKey)
            addView(language)
            addView(key(" ", 5f) { onText(" ") })
            addView(iconKey(R.drawable.ic_back, 1.4f) { onDelete() })
            addView(key("OK", 1.6f, accent = true) { onEnter() })
            addView(iconKey(R.drawable.ic_down, 1.2f) { onClose() })
        }
        addView(bottom, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        build()
    }

    private fun build() {
        rows.removeAllViews()
        letters.clear()
        for (row in if (useCyrillic) cyrillic else latin) {
            val line = LinearLayout(context).apply { orientation = HORIZONTAL }
            for (ch in row) {
                // The empty action is replaced by the listener set just below, which reads the
                // character back from the tag.
                val k = key(ch.toString(), 1f) {}
                k.tag = ch.toString()
                k.setOnClickListener {
                    // With shift on, "q" is sent as "Q"; the tag keeps the lowercase base so
                    // relabel can restore the label.
                    val emitted = (k.tag as String).let { if (shift) it.uppercase() else it }
                    onText(emitted)
                    if (shift) { shift = false; relabel() }
                }
                letters += k
                line.addView(k)
            }
            rows.addView(line, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        }
        // Shows EN while the Cyrillic set is active and the other label otherwise.
        language.text = if (useCyrillic) "EN" else "\u040e\u0417"
        relabel()
    }

    private fun relabel() {
        for (k in letters) {
            val base = k.tag as String
            k.text = if (shift) base.uppercase() else base
        }
        shiftKey.setTextColor(if (shift) Palette.accent else Palette.text)
    }

    private fun key(text: String, weight: Float, accent: Boolean = false, action: () -> Unit): TextView =
        label(context, 22f, if (accent) Palette.bgBottom else Palette.text, accent).apply {
            this.text = text
            gravity = Gravity.CENTER
            background = roundRect(if (accent) Palette.accent else Color.parseColor("#24FFFFFF"), dp(context, 12f))
            // Width 0 with a weight makes the key's share of its row proportional to that weight.
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, weight).also {
                val m = dp(context, 3f); it.setMargins(m, m, m, m)
            }
            setOnClickListener { action() }
        }

    private fun iconKey(icon: Int, weight: Float, action: () -> Unit): View =
        ImageView(context).apply {
            setImageResource(icon)
            setColorFilter(Palette.text)
            scaleType = ImageView.ScaleType.CENTER
            background = roundRect(Color.parseColor("#24FFFFFF"), dp(context, 12f))
            layoutParams = LayoutParams(0, LayoutParams.MATCH_PARENT, weight).also {
                val m = dp(context, 3f); it.setMargins(m, m, m, m)
            }
            setOnClickListener { action() }
        }
}
