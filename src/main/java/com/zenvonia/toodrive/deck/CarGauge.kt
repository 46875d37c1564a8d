/*
 * Base class for round car-data gauges: on attach it subscribes to CarData, jumps the displayed
 * value to the current reading and replays a 0→1 appear animation; on detach it unsubscribes and
 * cancels that animation. Each CarData update only moves `target`. Subclasses call glide to ease
 * `shown` toward it, and glide keeps requesting frames until the two meet. All drawing helpers
 * share one Paint and one RectF. Each helper resets the shader and style before use, so a caller's
 * paint settings last only until the next helper call. drawFrame returns the y below the caption,
 * where subclass content can start.
 */
package com.zenvonia.toodrive.deck

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.graphics.Typeface
import android.view.View
import android.view.animation.DecelerateInterpolator

import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.tr

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin

/**
 * Asbob shishalari uchun umumiy narsalar: aylana shkala, yorug'lik naqshi va
 * qiymatni tekis surib boruvchi animatsiya. Har biri bitta ko'rsatkichni chizadi.
 */
abstract class CarGauge(
    context: Context,
    private val caption: String,
    private val tint: Int,
) : View(context), CarData.Listener {

    /**
     * Density multiplier from dp to px, used for every fixed size below.
     */
    protected val d = resources.displayMetrics.density

    /** Paydo bo'lish animatsiyasi: 0→1. */
    protected var appear = 0f
        /**
         * Written only by the `appearing` animator, so subclasses can read it but never drive it.
         */
        private set
    /**
     * Eased value that gauges draw. For angles it stays in [0, 360) after each glide step.
     */
    protected var shown = 0f     // ekranda turgan qiymat
        private set
    /**
     * Latest reading. A null reading becomes 0, so an unknown value eases toward zero rather than
     * freezing.
     */
    private var target = 0f

    /**
     * One shared Paint for all helpers. Callers must not rely on its state surviving a helper
     * call.
     */
    protected val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val box = RectF()
    /**
     * Null until the view has a non-zero size, and rebuilt on every size change.
     */
    private var glow: RadialGradient? = null
    /**
     * Cached sweep gradient, rebuilt only when the key in `sweepAt` changes.
     */
    private var sweep: SweepGradient? = null
    /**
     * Cache key: centre x, centre y and `from xor to` as a float.
     */
    private var sweepAt = FloatArray(3)   // shkala qaysi joyga chizilganda yasalganini eslab qolamiz
    private val turn = Matrix()

    private val medium = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    private val light = Typeface.create("sans-serif-light", Typeface.NORMAL)

    protected val track = Color.parseColor("#1FFFFFFF")
    protected val warn = Color.parseColor("#FF5A5A")
    protected val green = Color.parseColor("#4ADE80")

    /** Qiymat hozir ma'lummi? `null` — ma'lumot kelmagan. */
    protected val known: Boolean get() = value() != null

    /** Mashinadan kelayotgan joriy qiymat (null = ma'lumot yo'q). */
    protected abstract fun value(): Float?

    private val appearing = ValueAnimator.ofFloat(0f, 1f).apply {
        // Runs for 1100 ms, decelerating with factor 2, so most of the rise happens early.
        duration = 1100
        interpolator = DecelerateInterpolator(2f)
        // Each animation frame stores the fraction and redraws.
        addUpdateListener { appear = it.animatedValue as Float; invalidate() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        CarData.addListener(this)
        // Snaps `shown` to the current reading, so a newly attached gauge does not glide up from
        // 0.
        target = value() ?: 0f; shown = target
        appearing.start()
    }

    override fun onDetachedFromWindow() {
        CarData.removeListener(this)
        // Stops the animator so it no longer invalidates a detached view.
        appearing.cancel()
        super.onDetachedFromWindow()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Places the glow near the bottom-right with the tint at 20% alpha fading to transparent.
        // For example, w=400 and h=200 give a centre of (368, 210) and a radius of 360.
        if (w > 0 && h > 0) glow = RadialGradient(
            w * 0.92f, h * 1.05f, max(w, h) * 0.9f, alpha(tint, 0.20f), Color.TRANSPARENT, Shader.TileMode.CLAMP,
        )
    }

    /**
     * Only updates the target and redraws. `shown` moves toward it in glide.
     */
    override fun onCarData() { target = value() ?: 0f; invalidate() }

    /** Ko'rsatilgan qiymatni maqsadga asta yaqinlashtiradi.
     *  `turning` — burchaklar uchun eng qisqa yo'nalish olinadi. */
    protected fun glide(turning: Boolean = false) {
        // For angles, gives the signed shortest difference in [-180, 180). For example, target 10
        // and shown 350 give -340 + 540 = 200, then 200 % 360 − 180 = 20, so the gauge turns
        // forward 20° instead of back 340°.
        val remaining = if (turning) ((target - shown + 540f) % 360f) - 180f else target - shown
        // Snaps once within 0.05, which ends the frame requests below.
        if (abs(remaining) < 0.05f) { shown = target; return }
        // Closes 14% of the gap each frame, an exponential ease. For example, a gap of 100 moves
        // by 14, then by about 12.
        shown += remaining * 0.14f
        // Wraps back into [0, 360). For example, 0.5 − 0.9 = −0.4 becomes 359.6, and 360.4 becomes
        // 0.4.
        if (turning) shown = (shown + 360f) % 360f
        // Requests another frame only while still moving, so a caller that runs glide on each draw
        // keeps easing until the snap.
        postInvalidateOnAnimation()
    }

    // --- kichik chizig'iyalar --------------------------------------------------------------

    protected fun sp(value: Float) = value * resources.displayMetrics.scaledDensity
    /**
     * Replaces the colour's alpha with k clamped to [0, 1], ignoring any alpha it had. For
     * example, k=0.2 gives alpha 51.
     */
    protected fun alpha(color: Int, k: Float) =
        Color.argb((255 * k.coerceIn(0f, 1f)).toInt(), Color.red(color), Color.green(color), Color.blue(color))

    /**
     * Interpolates linearly per RGB channel, and the result is always opaque. For example, red 255
     * and 0 at k=0.5 give 127.
     */
    protected fun blend(a: Int, b: Int, k: Float): Int {
        val t = k.coerceIn(0f, 1f)
        return Color.rgb(
            (Color.red(a) + (Color.red(b) - Color.red(a)) * t).toInt(),
            (Color.green(a) + (Color.green(b) - Color.green(a)) * t).toInt(),
            (Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t).toInt(),
        )
    }

    /**
     * Clears the shader and resets letter spacing to 0, so any spacing must be set after this
     * call.
     */
    protected fun text(size: Float, color: Int, thin: Boolean = false, align: Paint.Align = Paint.Align.LEFT) {
        paint.shader = null; paint.style = Paint.Style.FILL
        paint.textSize = size; paint.color = color; paint.textAlign = align
        paint.typeface = if (thin) light else medium
        paint.letterSpacing = 0f
    }

    /**
     * Round caps by default. The shader is cleared, so a gradient has to be set after this call.
     */
    protected fun stroke(width: Float, color: Int, round: Boolean = true) {
        paint.shader = null; paint.style = Paint.Style.STROKE
        paint.strokeCap = if (round) Paint.Cap.ROUND else Paint.Cap.BUTT
        paint.strokeWidth = width; paint.color = color
    }

    protected fun fill(color: Int) { paint.shader = null; paint.style = Paint.Style.FILL; paint.color = color }

    // --- umumiy chizmalar -------------------------------------------------------------------

    /** Tashqi yorug'lik naqshi va sarlavha; sarlavha tagidan kerakli y ni qaytaradi. */
    protected fun drawFrame(canvas: Canvas): Float {
        // Covers the whole view with the glow before the caption is drawn.
        glow?.let {
            paint.style = Paint.Style.FILL; paint.shader = it
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
            paint.shader = null
        }
        val top = 16 * d
        // Letter spacing is set after text() because text() resets it.
        text(sp(14f), Palette.textDim); paint.letterSpacing = 0.12f
        // Caption starts at a 16dp inset, with its baseline 13sp below that and room for the width
        // minus both insets.
        drawFitted(canvas, caption.uppercase(), top, top + sp(13f), width - 2 * top, paint, 10 * d)
        paint.letterSpacing = 0f
        // For example, with d and the font scale both 2: 32 + 26 + 16 = 74 px.
        return top + sp(13f) + 8 * d
    }

    /** Aylana shkala: iz halqa, glow, chiroq dumi + boshlovchi chiroq. */
    protected fun drawRing(
        canvas: Canvas, cx: Float, cy: Float, r: Float, width: Float,
        start: Float, span: Float, part: Float, from: Int, to: Int,
    ) {
        // Square bounds of the circle, reused for every arc below.
        box.set(cx - r, cy - r, cx + r, cy + r)
        stroke(width, track)
        // The full track is always drawn, even when nothing is filled.
        canvas.drawArc(box, start, span, false, paint)

        // For example, span 270 and part 0.5 give 135°. Below half a degree, the fill, halo and
        // head dot are all skipped.
        val taken = span * part.coerceIn(0f, 1f)
        if (taken < 0.5f) return

        // Wide faint halo, 2.8 times the stroke width, in the end colour at 16% alpha.
        stroke(width * 2.8f, alpha(to, 0.16f))
        canvas.drawArc(box, start, taken, false, paint)

        // Rang o'zgarishi: shkala ilk marta chizilganda yoki markazi, ranglari almashganda yasaladi.
        val stale = sweep == null ||
            sweepAt[0] != cx || sweepAt[1] != cy || sweepAt[2] != (from xor to).toFloat()
        // The gradient stops are tied to `span`, but the cache key does not include it.
        if (stale) {
            // The gradient runs from→to across the arc's share of the circle, then holds `to` for
            // the rest.
            val t = span / 360f
            sweep = SweepGradient(cx, cy, intArrayOf(from, to, to), floatArrayOf(0f, t, 1f))
            sweepAt = floatArrayOf(cx, cy, (from xor to).toFloat())
        }
        // A SweepGradient starts at 0° (three o'clock), so it is rotated to begin 4° before the
        // arc's start angle.
        turn.setRotate(start - 4f, cx, cy)
        sweep!!.setLocalMatrix(turn)
        // The shader overrides the solid colour that stroke() sets.
        stroke(width, from); paint.shader = sweep
        canvas.drawArc(box, start, taken, false, paint)
        paint.shader = null

        // The head sits at the arc's end angle. Canvas angles run clockwise from three o'clock,
        // which matches cos/sin with y pointing down.
        val angle = Math.toRadians((start + taken).toDouble())
        val tx = cx + cos(angle).toFloat() * r
        val ty = cy + sin(angle).toFloat() * r
        // Soft halo of radius 1.25 times the width, then a solid white dot of 0.42 times the
        // width.
        fill(alpha(Color.WHITE, 0.25f)); canvas.drawCircle(tx, ty, width * 1.25f, paint)
        fill(Color.WHITE); canvas.drawCircle(tx, ty, width * 0.42f, paint)
    }

    /** Kichik bejik: pill ichida yozuv. `centered` — label markazlanadi. */
    protected fun drawChip(canvas: Canvas, label: String, left: Float, centerY: Float, color: Int, centered: Boolean = false): Float {
        // Pill width is the label width plus 10dp of padding on each side.
        text(sp(12f), color); val w = paint.measureText(label) + 20 * d
        // When centred, `left` is treated as the pill's centre x.
        val x = if (centered) left - w / 2f else left
        // 22dp tall with an 11dp radius, so the ends are fully round.
        box.set(x, centerY - 11 * d, x + w, centerY + 11 * d)
        fill(alpha(color, 0.14f)); canvas.drawRoundRect(box, 11 * d, 11 * d, paint)
        // text() is called again because fill() changed the colour to the faint pill tone. The
        // 4.2sp baseline offset roughly centres the 12sp text.
        text(sp(12f), color); canvas.drawText(label, x + 10 * d, centerY + sp(4.2f), paint)
        // Returns the pill width so the caller can place the next chip.
        return w
    }

    /** Ma'lumot yo'q shkala: pastda izohli yozuv. */
    protected fun drawMissing(canvas: Canvas) {
        // Centred horizontally, with the baseline 14dp above the bottom and 12dp margins.
        text(sp(13f), Palette.textDim, align = Paint.Align.CENTER)
        drawFitted(canvas, missingLine(), width / 2f, height - 14 * d, width - 24 * d, paint, 10 * d)
    }

    /** Yozuv: "Mashinaga ulanganda" — ulanmagan bo'lsa avval shuni. */
    protected fun missingLine(): String =
        if (CarData.connected) tr("Mashina bermayapti") else tr("Mashinaga ulanganda")
}
