/*
 * Draws a battery tile: a 270-degree ring filled to the charge percentage, the percentage in its
 * centre, and a status and temperature line. A receiver registered while the view is attached
 * writes the battery fields and invalidates; onDraw only reads them. An animator started on attach
 * grows the ring from empty over 900 ms. From 230 dp of width the tile uses a wide form with text
 * beside the ring; below that it puts the ring in the centre with the status in a bottom band.
 */
package com.zenvonia.toodrive.deck

import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.os.BatteryManager
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.zenvonia.toodrive.lang.tr
import java.util.Locale

/** Phone tile: battery progress ring, charging state and temperature — read
 *  from the sticky ACTION_BATTERY_CHANGED broadcast, no polling. */
class PhoneWidget(context: Context) : View(context) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val box = RectF()

    /**
     * Stays -1 until a broadcast gives a usable level; onDraw draws nothing while it is negative.
     */
    private var level = -1          // 0..100
    private var charging = false
    /**
     * NaN marks a missing temperature and leads to an empty temperature string in onDraw.
     */
    private var temperature = Float.NaN
    /**
     * Runs 0 to 1 and scales the ring's sweep.
     */
    private var appear = 0f

    private val appearing = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 900
        interpolator = DecelerateInterpolator(2f)
        addUpdateListener { appear = it.animatedValue as Float; invalidate() }
    }

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(c: Context, i: Intent) {
            val lv = i.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val sc = i.getIntExtra(BatteryManager.EXTRA_SCALE, 100)
            // Scaled to percent with integer division: level 45 of scale 50 gives 90. A missing
            // level or a scale of zero or less sets it back to -1.
            level = if (lv >= 0 && sc > 0) lv * 100 / sc else -1
            val st = i.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            // A full battery counts as charging, so the ring stays green while it is plugged in at
            // 100%.
            charging = st == BatteryManager.BATTERY_STATUS_CHARGING ||
                st == BatteryManager.BATTERY_STATUS_FULL
            val t = i.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
            // The extra is in tenths of a degree: 315 becomes 31.5.
            temperature = if (t == Int.MIN_VALUE) Float.NaN else t / 10f
            invalidate()
        }
    }

    init {
        background = widgetBackground(context)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // ACTION_BATTERY_CHANGED is sticky, so its last value reaches the receiver right after
        // registering, without waiting for a change.
        context.registerReceiver(receiver, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Restarts on every attach, so the ring grows again each time the view returns to a
        // window.
        appearing.start()
    }

    override fun onDetachedFromWindow() {
        // Paired with the registration in onAttachedToWindow; the receiver is registered only
        // while the view is attached.
        context.unregisterReceiver(receiver)
        super.onDetachedFromWindow()
    }

    override fun onDraw(canvas: Canvas) {
        val p = level
        if (p < 0) return                              // no battery state available yet
        val d = resources.displayMetrics.density
        val w = width.toFloat(); val h = height.toFloat()
        // Narrow tile: centred ring with the status as a short bottom band.
        val wide = w >= 230f * d
        val cx = if (wide) w * 0.30f else w / 2f
        val cy = if (wide) h * 0.50f else h * 0.42f
        // Takes the smaller of the width- and height-based radius so the ring fits both ways.
        val radius = minOf(if (wide) w * 0.22f else w * 0.30f,
            if (wide) h * 0.36f else h * 0.30f)
        box.set(cx - radius, cy - radius, cx + radius, cy + radius)
        paint.style = Paint.Style.STROKE
        paint.strokeCap = Paint.Cap.ROUND
        paint.strokeWidth = 7f * d
        paint.color = Color.parseColor("#22FFFFFF")
        // Canvas angles run clockwise from 3 o'clock, so starting at 135° and sweeping 270° leaves
        // the gap at the bottom.
        canvas.drawArc(box, 135f, 270f, false, paint)
        paint.color = when {
            // Low charge wins over charging: 12% while charging is still red.
            p <= 15 -> Color.parseColor("#FF5A5A")
            charging -> Color.parseColor("#4ADE80")
            else -> Palette.accent
        }
        // At 60% with appear at 1 the sweep is 162°.
        canvas.drawArc(box, 135f, 270f * p / 100f * appear, false, paint)

        paint.style = Paint.Style.FILL
        paint.color = Palette.text; paint.textAlign = Paint.Align.CENTER
        paint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        paint.textSize = radius * 0.62f
        // Shifting the baseline down by 0.35 of the text size puts the digits near the ring's
        // centre.
        canvas.drawText("$p%", cx, cy + paint.textSize * 0.35f, paint)

        val status = tr(if (charging) "Quvvatlanmoqda" else "Batareya")
        val temp = if (temperature.isNaN()) "" else String.format(Locale.US, "%.1f°C", temperature)
        if (!wide) {
            paint.color = Palette.textDim
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 14f, resources.displayMetrics)
            val line = if (temp.isEmpty()) status else "$temp · " + tr(if (charging) "quvvat" else "batareya")
            val usable = w - 32f * d
            // When the combined line is wider than the tile less 32 dp, only the temperature is
            // kept.
            val fallback = if (paint.measureText(line) > usable && temp.isNotEmpty()) temp else line
            drawFitted(canvas, fallback, w / 2f, h - 16f * d, usable, paint, minSp = 11f * d)
            return
        }
        paint.textAlign = Paint.Align.LEFT
        // The wide layout's text column starts at 56% of the width, to the right of the ring.
        val right = w * 0.56f
        paint.textSize = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP, 16f, resources.displayMetrics)
        paint.color = Palette.textDim
        drawFitted(canvas, status, right, cy - 8f * d, w - right - 16f * d,
            paint, minSp = 11f * d)
        if (temp.isNotEmpty()) {
            paint.color = Palette.text
            paint.textSize = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_SP, 22f, resources.displayMetrics)
            canvas.drawText(temp, right, cy + 22f * d, paint)
        }
    }
}
