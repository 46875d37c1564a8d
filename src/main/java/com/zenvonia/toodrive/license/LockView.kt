/*
 * Builds a full-screen blocking panel from two columns: a text column with a title, an
 * explanation, a price, a refund note and a retry button, and an offer column with a purchase QR
 * image and the site name. sync reads License's state, reason and hasKey to set every text and
 * decide which parts are visible, so it has to run again whenever those change. On each measure
 * pass, onMeasure places the columns side by side or stacked and resizes the QR image and margins,
 * then hands off to LinearLayout's own measuring.
 */
package com.zenvonia.toodrive.license

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import kotlin.math.min

import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.deck.GuideView
import com.zenvonia.toodrive.deck.Palette
import com.zenvonia.toodrive.deck.dp
import com.zenvonia.toodrive.deck.label
import com.zenvonia.toodrive.deck.roundRect
import com.zenvonia.toodrive.deck.springy
import com.zenvonia.toodrive.lang.tr

/**
 * Full-screen lock shown while the key is being checked or when the license does not let the app
 * run. Once the trial is over or the key is revoked it also shows the price and a purchase QR code.
 */
@SuppressLint("ViewConstructor")
internal class LockView(context: Context) : LinearLayout(context) {
    /**
     * Vertical column for the texts and the retry button. When side by side, its weight of 1 gives
     * it all the width the offer leaves over.
     */
    private val words = LinearLayout(context)
    private val title = label(context, 30f, Palette.text, bold = true).apply { maxLines = 3 }
    /**
     * Hidden while the key is being checked, because it has no text then.
     */
    private val body = label(context, 19f, Palette.text).apply {
        maxLines = 7
        alpha = .82f
        setLineSpacing(dp(context, 2f).toFloat(), 1f)
    }
    /**
     * Its visibility is copied to refund and offer, so these three always show or hide together.
     */
    private val price = label(context, 24f, Palette.accent, bold = true).apply { maxLines = 2 }
    private val refund = label(context, 17f, Palette.text).apply {
        maxLines = 2
        alpha = .82f
    }

    /** The purchase QR code and the site under it, beside or below the words. */
    private val offer = LinearLayout(context)
    /**
     * Starts with a 0 by 0 layout and gets its square size on every onMeasure pass. The white
     * rounded background plus padding leaves a frame around the image.
     */
    private val code = ImageView(context).apply {
        setImageResource(R.drawable.qr_buy)
        scaleType = ImageView.ScaleType.FIT_CENTER
        background = roundRect(Color.WHITE, dp(context, 20f))
        val pad = dp(context, 6f)
        setPadding(pad, pad, pad, pad)
    }
    private val site = label(context, 18f, Palette.text, bold = true).apply {
        gravity = Gravity.CENTER
        maxLines = 1
        text = Polar.SITE
    }

    /**
     * Its text uses the background colour on an accent pill. A click asks License to check again,
     * and sync decides when it is visible.
     */
    private val retry = label(context, 18f, Palette.bgBottom, bold = true).apply {
        gravity = Gravity.CENTER
        maxLines = 1
        background = roundRect(Palette.accent, dp(context, 28f))
        setPadding(dp(context, 28f), 0, dp(context, 28f), 0)
        springy()
        setOnClickListener { License.check() }
    }

    /**
     * Being clickable lets the lock consume touches, so they do not reach views underneath it.
     */
    init {
        isClickable = true
        gravity = Gravity.CENTER
        background = GuideView.backdrop()

        words.orientation = VERTICAL
        words.gravity = Gravity.CENTER_VERTICAL
        words.addView(title)
        words.addView(body, below(10f))
        words.addView(price, below(16f))
        words.addView(refund, below(4f))
        words.addView(
            retry, LayoutParams(LayoutParams.WRAP_CONTENT, dp(context, 56f)).apply {
                topMargin = dp(context, 20f)
            },
        )

        // The code's real size is set in onMeasure.
        offer.orientation = VERTICAL
        offer.gravity = Gravity.CENTER
        // onMeasure casts this to LinearLayout.LayoutParams and overwrites both zeros, so it has
        // to stay that type.
        offer.addView(code, LayoutParams(0, 0))
        offer.addView(site, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            topMargin = dp(context, 10f)
        })

        // Words starts with params for the side-by-side case. onMeasure rewrites its width, weight
        // and margins on every pass.
        addView(words, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        addView(offer, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Full-width, wrap-height params with a top gap from dp, used to space the stacked texts.
     */
    private fun below(top: Float) = LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT,
    ).apply { topMargin = dp(context, top) }

    /**
     * Sets every text on each call, including texts whose views stay hidden, so a later change in
     * visibility never shows stale text.
     */
    fun sync() {
        val checking = License.state == License.State.CHECKING
        val reason = License.reason
        title.text = if (checking) tr("Kalit tekshirilmoqda…") else lockTitle(reason)
        body.text = if (checking) "" else lockText(reason)
        body.visibility = if (checking) GONE else VISIBLE
        // The offer is shown only once the trial is over or the key is revoked.
        val ended = !checking && (
            reason == License.Reason.TRIAL_OVER || reason == License.Reason.REVOKED
        )
        price.text = "${Polar.PRICE} · ${tr("bir martalik to'lov")}"
        refund.text = tr("3 kun ichida pul to'liq qaytariladi")
        retry.text = tr("Qayta tekshirish")
        price.visibility = if (ended) VISIBLE else GONE
        refund.visibility = price.visibility
        offer.visibility = price.visibility
        // Retrying only makes sense with a stored key, and not while the offer is shown.
        retry.visibility = if (!checking && License.hasKey && !ended) VISIBLE else GONE
    }

    /**
     * Available space excludes this view's padding, so the QR size is based on the content area.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val height = MeasureSpec.getSize(heightMeasureSpec) - paddingTop - paddingBottom
        // Side by side when wider than tall, stacked otherwise.
        val sideBySide = width >= height
        // Used on both sides of words, and between words and the offer.
        val margin = dp(context, 32f)
        // The code stays square, sized from the shorter side.
        val size = (min(width, height) * if (sideBySide) .56f else .45f).toInt().coerceIn(
            0,
            dp(context, 300f),
        )

        // For example, a 1920 by 1080 content area is side by side and gives 1080 × 0.56 = 604, or
        // less if dp(context, 300f) is smaller. A 1080 by 1920 area stacks and gives 1080 × 0.45 =
        // 486.
        orientation = if (sideBySide) HORIZONTAL else VERTICAL
        (code.layoutParams as LayoutParams).apply {
            this.width = size
            this.height = size
        }
        (words.layoutParams as LayoutParams).apply {
            // When stacked, words fill the width and drop their weight, so they take no extra
            // height in the vertical layout.
            this.width = if (sideBySide) 0 else LayoutParams.MATCH_PARENT
            weight = if (sideBySide) 1f else 0f
            setMargins(margin, 0, margin, 0)
        }
        (offer.layoutParams as LayoutParams).setMargins(
            0,
            if (sideBySide) 0 else margin,
            if (sideBySide) margin else 0,
            0,
        )
        // The params are changed in place before super measures, so this same pass already uses
        // them. Changing fields directly does not request another layout, so this does not loop.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
