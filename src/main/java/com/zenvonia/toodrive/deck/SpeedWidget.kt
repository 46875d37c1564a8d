/*
 * Draws the speed gauge over the frame from the inherited drawFrame. It converts CarData's speed
 * from metres per second to km/h, then uses shown, known and appear, which are also inherited, to
 * build a fill fraction. When enough height remains below the frame it draws a tick dial with the
 * reading inside; otherwise it draws a large readout above a segmented bar. Both forms colour lit
 * marks with the same blend, turning to warn past 72% of the scale.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.tr
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sin

/** Big speed-dial widget: value + analogue arc gauge, drawn directly. */
class SpeedWidget(context: Context) : CarGauge(context, tr("Tezlik"), Palette.accent) {

    /**
     * Multiplying by 3.6 turns m/s into km/h: 25 m/s gives 90. A null speed stays null.
     */
    override fun value(): Float? = CarData.speedMs?.times(3.6f)

    override fun onDraw(canvas: Canvas) {
        val r = drawFrame(canvas)
        glide()
        val w = width.toFloat()
        val h = height.toFloat()
        val pad = d * 16f
        // The scale widens to 260 once shown passes 150. So 120 fills 120/180 ≈ 0.67 of the scale,
        // while 200 fills 200/260 ≈ 0.77.
        val maxSpeed = if (shown > 150f) 260f else 180f
        val frac = if (known) (shown / maxSpeed).coerceIn(0f, 1f) * appear else 0f
        val text = if (known) "${shown.roundToInt()}" else "—"

        if (h - r >= d * 120f) {
            // Tall tile: centred tick dial with the reading inside it.
            val avail = h - d * 14f - r
            val rad = minOf(w * 0.42f, avail * 0.52f)
            val cx = w / 2f
            // The dial runs from 150° to 30°, so it reaches 1 rad above the centre but only 0.5
            // rad below. This centres a block about 1.55 rad tall within avail.
            val cy = r + (avail - 1.55f * rad) / 2f + rad
            val sweep = 240f
            val start = 150f
            fun ticks(rr: Float) {
                // 49 ticks from 0 to 48; every sixth is major, giving 9 major ticks.
                for (i in 0..48) {
                    val t = i / 48f
                    val a = Math.toRadians((start + t * sweep).toDouble())
                    val major = i % 6 == 0
                    val lit = frac > 0f && t <= frac
                    val inner = rr - if (major) d * 13f else d * 8f
                    stroke(if (major) d * 3f else d * 2f,
                        if (lit) blend(Palette.accent, if (t > 0.72f) warn else Palette.accent2, t) else track)
                    canvas.drawLine(cx + inner * cos(a).toFloat(), cy + inner * sin(a).toFloat(),
                        cx + rr * cos(a).toFloat(), cy + rr * sin(a).toFloat(), paint)
                }
            }
            ticks(rad)
            if (known) {
                // The marker sits at the fraction's angle, drawn inside the tick ring.
                val a = Math.toRadians((start + frac * sweep).toDouble())
                val ex = cx + (rad - d * 22f) * cos(a).toFloat()
                val ey = cy + (rad - d * 22f) * sin(a).toFloat()
                fill(alpha(Palette.accent, 0.25f)); canvas.drawCircle(ex, ey, d * 7f, paint)
                fill(Color.WHITE); canvas.drawCircle(ex, ey, d * 3f, paint)
            }

            text(rad * 0.70f, Palette.text, thin = false, align = Paint.Align.CENTER)
            canvas.drawText(text, cx, cy + rad * 0.18f, paint)
            text(sp(13f), Palette.textDim, align = Paint.Align.CENTER)
            canvas.drawText(tr("km/soat"), cx, cy + rad * 0.18f + sp(20f), paint)
            if (!known) drawMissing(canvas)
            return
        }

        // Short tile: big readout + long segmented bar.
        val midY = r + (h - r) * 0.46f
        text(min(sp(46f), (h - r) * 0.56f), Palette.text, thin = false)
        canvas.drawText(text, pad, midY, paint)
        val numW = paint.measureText(text)
        text(sp(14f), Palette.textDim)
        canvas.drawText(tr("km/soat"), pad + numW + d * 8f, midY, paint)
        if (!known) {
            text(sp(13f), Palette.textDim, align = Paint.Align.RIGHT)
            drawFitted(canvas, missingLine(), w - pad, midY,
                w - pad - numW - d * 90f, paint, minSp = d * 10f)
        }

        // 28 segments share the width left after padding and 27 gaps.
        val segs = 28; val gap = d * 3f
        val segW = (w - 2 * pad - (segs - 1) * gap) / segs
        val barY = h - pad - d * 3f
        for (i in 0 until segs) {
            // t runs from 0 on the first segment to 1 on the last, so the last lights only when
            // frac reaches 1.
            val t = i / (segs - 1f)
            val lit = frac > 0f && t <= frac
            // Segments grow taller from left to right.
            val barH = d * 4f + t * d * 6f
            fill(if (lit) blend(Palette.accent, if (t > 0.72f) warn else Palette.accent2, t) else track)
            val left = pad + i * (segW + gap)
            // Every segment ends at the same bottom edge, so the heights rise from a common base.
            box.set(left, barY - barH, left + segW, barY + d * 3f)
            canvas.drawRoundRect(box, segW / 2f, segW / 2f, paint)
        }
    }
}
