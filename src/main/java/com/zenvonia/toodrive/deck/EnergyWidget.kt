/*
 * Draws a ring gauge for remaining energy, using battery charge when it is present and fuel level
 * otherwise. After drawing the frame and calling glide, onDraw reads CarData and picks one of two
 * layouts. In the stacked layout the ring is centred with a range row and chip below it. In the
 * side layout the ring sits at the left with the text to its right. Colours switch to the warning
 * set when energy is low, and drawing stops early when neither a percent nor a range is known.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.tr
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * Yoqilg'i / zaryad ring. Elektr mashinada batareya
 * zaryadi, boshqasida yoqilg'i darajasi.
 */
class EnergyWidget(context: Context) : CarGauge(context, tr("Yoqilg'i"), Color.parseColor("#4ADE80")) {

    /**
     * Battery wins when both are reported; if both are null the value is null.
     */
    override fun value() = CarData.batteryPercent ?: CarData.fuelPercent

    override fun onDraw(canvas: Canvas) {
        val top = drawFrame(canvas)
        glide()
        val w = width.toFloat()
        val pad = d * 16f

        val hasBattery = CarData.batteryPercent != null
        // Meters become whole kilometres, rounded: 12400 m gives 12.4, which rounds to 12.
        val rangeKm = CarData.rangeMeters?.let { (it / 1000f).roundToInt() }
        val type = CarData.fuel ?: if (hasBattery) tr("Elektr") else null
        // A known reading of 12.0 counts as low, while 12.1 is low only if CarData.energyLow is
        // true.
        val low = CarData.energyLow == true || (known && shown <= 12f)

        val baseColor = if (low) warn else if (hasBattery) green else Palette.accent
        // Battery and fuel swap the track and fill colours, and low overrides both.
        val arcColor = if (low) Color.parseColor("#FFB45A") else if (hasBattery) Palette.accent else green

        // Scaled by appear, so shown 80 with appear 0.5 gives a fill of 0.4.
        val frac = (if (known) shown / 100f * appear else 0f)
        val pctText = if (known) shown.roundToInt().toString() else "—"

        val chipLabel = when {
            low -> tr("Kam qoldi")
            type != null -> type
            else -> null
        }

        val bottom = height - d * 14f
        val avail = bottom - top
        // Tor va baland joyda doira yuqorida, masofa matni pastda.
        val stacked = w < d * 230f && avail >= d * 150f
        val fullSpan = if (stacked) d * 58f else 0f
        // With d = 1, w = 200 and avail = 180, the stacked case gives min(60, 61) = 60.
        val radius = if (stacked) min(w * 0.30f, (avail - fullSpan) * 0.5f)
                     else min(w * 0.20f, avail * 0.46f)
        val cx = if (stacked) w / 2f else pad + radius + d * 6f
        // The ring and the 58·d row are centred together: top + (180 − 58 − 120)/2 + 60 = top +
        // 61.
        val cy = if (stacked) top + (avail - fullSpan - radius * 2f) / 2f + radius
                 else top + avail / 2f
        val stroke = d * 7f
        drawRing(canvas, cx, cy, radius, stroke, start = 135f, span = 270f,
            part = frac, from = baseColor, to = arcColor)

        // ortada foiz: katta raqam + kichik "%"
        text(radius * 0.62f, Palette.text, align = Paint.Align.CENTER)
        // Moves the number left so the number and "%" together sit near the centre.
        val numShift = if (known) radius * 0.08f else 0f
        val numY = cy + radius * 0.22f
        canvas.drawText(pctText, cx - numShift, numY, paint)
        if (known) {
            val numW = paint.measureText(pctText)
            text(radius * 0.26f, Palette.textDim)
            canvas.drawText("%", cx - numShift + numW / 2f + d * 1.5f, numY, paint)
        }

        // With no percent and no range there is nothing to show beside the ring.
        if (!known && rangeKm == null) {
            if (stacked) { drawMissing(canvas); return }
            text(sp(14f), Palette.textDim)
            drawFitted(canvas, missingLine(), cx + radius + d * 18f, cy + sp(5f),
                w - (cx + radius) - d * 18f - pad, paint, 10f * d)
            return
        }

        if (stacked) {
            val rowY = cy + radius + d * 26f
            text(sp(20f), Palette.text, align = Paint.Align.CENTER)
            val main = if (rangeKm != null) "$rangeKm ${tr("km")}" else if (hasBattery) tr("Batareya") else tr("Yoqilg'i")
            drawFitted(canvas, main, w / 2f, rowY, w - d * 24f, paint, d * 12f)
            // The chip is drawn only if its row ends above the view's height.
            if (chipLabel != null && rowY + d * 30f < height) {
                val cc = if (low) warn else baseColor
                drawChip(canvas, chipLabel, w / 2f, rowY + d * 20f, cc, centered = true)
            }
            return
        }

        val tx = cx + radius + d * 18f
        val textW = w - tx - pad
        val main = if (rangeKm != null) rangeKm.toString() else if (hasBattery) tr("Batareya") else tr("Yoqilg'i")
        // katta chiziq: masofa raqami
        text(sp(26f), Palette.text, thin = false)
        // The line is raised when a chip sits below it and lowered otherwise.
        val lineY = cy + if (chipLabel != null) -d * 3f else sp(9f)
        val mainW = if (rangeKm != null) sp(64f) else 0f
        drawFitted(canvas, main, tx, lineY, textW - mainW, paint, 12f * d)
        if (rangeKm != null) {
            // The width is clamped to the width drawFitted was given, so the suffix follows the
            // fitted number.
            val tW = min(paint.measureText(main), textW - sp(64f))
            text(sp(13f), Palette.textDim)
            canvas.drawText(tr("km qoldi"), tx + tW + d * 6f, lineY, paint)
        }
        // chip pastda
        if (chipLabel != null) {
            val cc = if (low) warn else baseColor
            drawChip(canvas, chipLabel, tx, cy + d * 17f, cc)
        }
    }
}
