/*
 * The licence screen on the phone, where the driver types the key. It shows License's state (trial
 * time left, the masked key, checking, or locked with its reason), a field and a button that
 * activates the typed key and shows the answer for each Polar.Failure, links to the buy site and
 * the key portal, and a close control. It follows License's listener while attached.
 */
package com.zenvonia.toodrive.license

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.text.InputType
import android.view.Gravity
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.deck.Palette
import com.zenvonia.toodrive.deck.dp
import com.zenvonia.toodrive.deck.label
import com.zenvonia.toodrive.deck.roundRect
import com.zenvonia.toodrive.deck.springy
import com.zenvonia.toodrive.lang.tr

/**
 * Covers the screen as a FrameLayout; everything shown is recomputed by sync from License's static
 * state, so the view keeps no copy of it beyond the typing flag.
 */
@SuppressLint("ViewConstructor")
class LicenseView(context: Context, private val onClose: () -> Unit) : FrameLayout(context), License.Listener {
    private val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
    private val title = label(context, 30f, Palette.text, bold = true).apply { maxLines = 3 }
    private val body = label(context, 19f, Palette.text).apply { maxLines = 7; alpha = .82f }
    /**
     * Single-line text without suggestions, so the keyboard does not propose completions for the
     * key.
     */
    private val field = EditText(context).apply {
        setTextColor(Palette.text)
        setHintTextColor(Palette.textDim)
        textSize = 18f
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
        background = roundRect(Color.parseColor("#1FFFFFFF"), dp(context, 16f))
        setPadding(dp(context, 18f), 0, dp(context, 18f), 0)
    }
    private val where = label(context, 15f, Palette.textDim).apply { maxLines = 3 }
    private val activate = pill(Palette.accent, Palette.bgBottom) { submit() }
    /**
     * Shows the key field again beside an active key; the visibility change happens in sync.
     */
    private val another = pill(Color.parseColor("#1FFFFFFF"), Palette.text) { typing = true; sync() }
    private val answer = label(context, 17f, Palette.accent).apply { maxLines = 4 }
    private val buy = pill(Color.parseColor("#1FFFFFFF"), Palette.text) { browse(Polar.BUY_URL) }
    private val portal = pill(Color.parseColor("#1FFFFFFF"), Palette.text) { browse(Polar.PORTAL_URL) }

    /** Whether the key field is offered while a key is already active. */
    private var typing = false

    /**
     * isClickable makes this view consume taps so they do not reach views beneath the licence
     * screen.
     */
    init {
        isClickable = true
        column.setPadding(dp(context, 48f), dp(context, 32f), dp(context, 48f), dp(context, 32f))
        column.addView(title)
        column.addView(body, below(10f, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(field, below(20f, dp(context, 60f)).apply { width = LinearLayout.LayoutParams.MATCH_PARENT })
        column.addView(where, below(8f, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(activate, below(16f, dp(context, 56f)))
        column.addView(another, below(16f, dp(context, 56f)))
        column.addView(answer, below(12f, LinearLayout.LayoutParams.WRAP_CONTENT))
        column.addView(buy, below(24f, dp(context, 56f)))
        column.addView(portal, below(12f, dp(context, 56f)))
        // The column scrolls while the close button, added afterwards and so drawn above, stays
        // fixed at the top end.
        addView(ScrollView(context).apply { addView(column) }, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        val close = ImageView(context).apply {
            setImageResource(R.drawable.ic_close)
            setColorFilter(Palette.text)
            val pad = dp(context, 14f)
            setPadding(pad, pad, pad, pad)
            background = roundRect(Color.parseColor("#1FFFFFFF"), dp(context, 26f))
            springy(this)
            setOnClickListener { onClose() }
        }
        addView(close, LayoutParams(dp(context, 52f), dp(context, 52f), Gravity.TOP or Gravity.END).apply {
            setMargins(0, dp(context, 16f), dp(context, 16f), 0)
        })
        // Filled once at construction so the texts exist before attach; attaching syncs again to
        // catch changes made while detached.
        sync()
    }

    private fun pill(color: Int, textColor: Int, action: () -> Unit): TextView = label(context, 18f, textColor, bold = true).apply {
        gravity = Gravity.CENTER
        maxLines = 1
        background = roundRect(color, dp(context, 28f))
        setPadding(dp(context, 28f), 0, dp(context, 28f), 0)
        springy(this)
        setOnClickListener { action() }
    }

    /**
     * Wrap-content width, the given height, and a top margin in dp.
     */
    private fun below(top: Float, height: Int) =
        LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, height).apply { topMargin = dp(context, top) }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while attached and removed on detach, so a detached
        // screen gets no callbacks.
        License.addListener(this)
        sync()
    }

    override fun onDetachedFromWindow() {
        License.removeListener(this)
        super.onDetachedFromWindow()
    }

    override fun onLicenseChanged() = sync()

    /**
     * Each trial tick re-syncs, so the remaining time in the title counts down.
     */
    override fun onTrialTick() = sync()

    /**
     * Every text goes through tr on each call, so a sync after a language change shows the new
     * language.
     */
    private fun sync() {
        val state = License.state
        title.text = when (state) {
            License.State.TRIAL -> tr("Sinov: {0}", clock(License.trialLeftMs))
            License.State.SAVED -> tr("Kalit saqlangan")
            License.State.CHECKING -> tr("Kalit tekshirilmoqda…")
            License.State.ACTIVE -> tr("Litsenziya faol")
            License.State.LOCKED -> lockTitle(License.reason)
        }
        // A lock for an ended trial gets its own text; other lock reasons come from lockText, and
        // the saved, checking and active states show the masked key.
        body.text = when {
            state == License.State.TRIAL ->
                tr("Vaqt faqat TooDrive mashina ekranida ochiq turganda sanaladi. Keyin davom etish uchun kalit kerak bo'ladi.")
            state == License.State.LOCKED && License.reason == License.Reason.TRIAL_OVER ->
                tr("Mashina ekranida davom etish uchun TooDrive'ni sotib oling va kalitni shu yerda kiriting.")
            state == License.State.LOCKED -> lockText(License.reason)
            else -> tr("Kalit: {0}. Shu qurilmaga bog'langan va mashinaga har ulanganda internet orqali tekshiriladi.", License.maskedKey)
        }
        // With an active key the field waits behind "enter another key".
        val offered = typing || state != License.State.ACTIVE
        // The field, its hint line and the activate button share one visibility, and "another key"
        // has the opposite: ACTIVE with typing false shows only "another key".
        field.visibility = if (offered) VISIBLE else GONE
        where.visibility = field.visibility
        activate.visibility = field.visibility
        another.visibility = if (offered) GONE else VISIBLE
        field.hint = tr("Litsenziya kaliti")
        where.text = tr("Kalit xariddan keyin Polar yuborgan xatda va Polar'dagi sahifangizda turadi.")
        activate.text = tr("Faollashtirish")
        // Disabled and dimmed while an activation is running; submit checks the same flag, so a
        // second tap does nothing.
        activate.isEnabled = !License.activating
        activate.alpha = if (License.activating) .5f else 1f
        another.text = tr("Boshqa kalit kiritish")
        buy.text = tr("Sotib olish — {0}", Polar.PRICE)
        portal.text = tr("Kalitlarim va qurilmalarim")
    }

    private fun submit() {
        val typed = field.text.toString().trim()
        // An empty key after trimming, or an activation already under way, is ignored.
        if (typed.isEmpty() || License.activating) return
        answer.text = ""
        // A null failure means success: typing is reset and the field emptied, so with an active
        // key the field hides again; on failure the typed key stays for correction.
        License.activate(typed) { failure ->
            answer.text = failure?.let(::explain) ?: tr("Litsenziya faol")
            if (failure == null) { typing = false; field.setText("") }
            sync()
        }
        // Re-syncs at once rather than waiting for the callback.
        sync()
    }

    /**
     * OTHER_DEVICE and REVOKED reuse the lock texts, so the answer reads the same as the locked
     * screen for those reasons.
     */
    private fun explain(failure: Polar.Failure): String = when (failure) {
        Polar.Failure.NOT_FOUND -> tr("Bunday kalit topilmadi. Uni xatdan to'liq ko'chirib, qayta urining.")
        Polar.Failure.OTHER_PRODUCT -> tr("Bu kalit TooDrive uchun emas.")
        Polar.Failure.OTHER_DEVICE -> lockText(License.Reason.OTHER_DEVICE)
        Polar.Failure.REVOKED -> lockText(License.Reason.REVOKED)
        Polar.Failure.NO_INTERNET -> tr("Internet yo'q. Telefonni internetga ulab, qayta urining.")
        Polar.Failure.SERVER -> tr("Birozdan keyin qayta urining.")
    }

    private fun browse(url: String) {
        try {
            // FLAG_ACTIVITY_NEW_TASK lets the view start the browser from a context that is not an
            // Activity.
            context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            // With no browser installed, the address is shown instead so it can be typed
            // elsewhere.
            answer.text = tr("Brauzer topilmadi. Manzil: {0}", url)
        }
    }
}
