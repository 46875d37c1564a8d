/*
 * Draws a gauge panel with the odometer as six digit cells, a "km" label, and up to two text lines
 * (car model and toll-card status) beneath. value() turns CarData.odometerMeters into kilometres
 * for the CarGauge base. onDraw then formats the digits from the base's known, shown and appear
 * members. Layout runs downward from the top returned by drawFrame: the cells are sized from the
 * width, the status lines sit below them, and the model line is dropped when there is too little
 * height.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.tr
import java.util.Locale
import kotlin.math.min
import kotlin.math.roundToInt

/** Odometer shown as six counter cells, with the car model and the toll-card state
 *  (colour-coded) listed underneath. */
class TripWidget(context: Context) :
    CarGauge(context, tr("Bosib o'tilgan"), Palette.accent2) {

    /**
     * Meters over 1000 give kilometres, so 123456 m becomes 123.456; a null odometer stays null.
     */
    override fun value() = CarData.odometerMeters?.let { it / 1000f }

    override fun onDraw(canvas: Canvas) {
        val top = drawFrame(canvas)
        glide()
        val w = width.toFloat()
        val pad = 16f * d
        val innerW = w - pad * 2

        val toll = CarData.tollCard
        // Only codes 1, 2 and 3 yield a status text; any other value gives null, which
        // listOfNotNull drops, so the list then holds at most the model.
        val (tollTxt, tollColor) = when (toll) {
            1 -> tr("To'lov kartasi joyida") to green
            2 -> tr("To'lov kartasi yaroqsiz") to warn
            3 -> tr("To'lov kartasi yo'q") to Palette.textDim
            else -> null to Palette.textDim
        }
        // Order: model on top, toll status directly beneath.
        val lines = listOfNotNull(CarData.model, tollTxt)
            .let { if (height - top < 120f * d) it.takeLast(1) else it }
        // Clamped to 0..999999 and zero-padded, so 123.456 km with appear at 1 rounds to 123 and
        // shows "000123".
        val digits = if (known) "%06d".format(Locale.US, (shown * appear).roundToInt().coerceIn(0, 999999))
        else "------"

        val gap = 4f * d
        val kmColW = sp(26f)
        val blockBottom = top + (height - top) - 12f * d
        val textH = sp(19f) * lines.size.coerceAtLeast(1) + 10f * d
        // Cell height is capped at 1.42 times the cell width; any space left over is
        // centred between the frame top and the text block.
        val bestW = min((innerW - kmColW - 5 * gap) / 6f, 34f * d)
        // textH always reserves at least one 19sp row, even when lines is empty.
        val bestH = blockBottom - top - textH
        // For example, bestW of 30 caps the height at 42.6; a negative bestH is raised to 20f * d
        // first.
        val cellH = min(bestW * 1.42f, bestH.coerceAtLeast(20f * d))
        val cellW = bestW
        val digitTop = top + ((bestH - cellH) / 2f).coerceAtLeast(0f)
        // For "000123" this is 3, so the three leading zeros are faded; "000000" has no match and
        // falls back to 5, which keeps the last zero bright.
        val firstNonZero = digits.indexOfFirst { it != '0' }.let { if (it < 0) 5 else it }

        for (i in 0..5) {
            val left = pad + i * (cellW + gap)
            box.set(left, digitTop, left + cellW, digitTop + cellH)
            fill(Color.parseColor("#33000000")); canvas.drawRoundRect(box, 7f * d, 7f * d, paint)
            stroke(1f * d, alpha(Color.WHITE, 0.1f)); canvas.drawRoundRect(box, 7f * d, 7f * d, paint)
            // mechanical divider across the middle of the cell
            stroke(1f * d, alpha(Color.BLACK, 0.35f), round = false)
            val dy = digitTop + cellH / 2f
            canvas.drawLine(left + 1.5f * d, dy, left + cellW - 1.5f * d, dy, paint)
            val faded = !known || i < firstNonZero
            // The faded check takes precedence, so the last cell gets the accent colour only when
            // it is not faded.
            val col = when { faded -> alpha(Palette.textDim, 0.45f); i == 5 -> Palette.accent; else -> Palette.text }
            text(cellH * 0.62f, col, align = Paint.Align.CENTER)
            // The baseline sits at 72% of the cell height and the text size is 62% of it, which
            // places the glyph roughly mid-cell.
            canvas.drawText(digits[i].toString(), left + cellW / 2f, digitTop + cellH * 0.72f, paint)
        }
        // "km" follows the last cell, on the digits' baseline.
        text(sp(14f), Palette.textDim)
        // The x position is where a seventh cell would start, plus a small offset.
        canvas.drawText(
            tr("km"),
            pad + 6 * (cellW + gap) + 2f * d,
            digitTop + cellH * 0.72f,
            paint,
        )

        // Status list under the odometer digits.
        val textTop = digitTop + cellH + 10f * d + sp(13f)
        var ty = textTop
        lines.forEachIndexed { idx, line ->
            if (ty > height - 6f * d) return@forEachIndexed
            // The toll text, when present, is always last: listOfNotNull keeps the order, and
            // takeLast(1) keeps that same last entry.
            val isToll = tollTxt != null && idx == lines.lastIndex
            var tx = pad
            if (isToll) {
                fill(tollColor); canvas.drawCircle(pad + 4f * d, ty - sp(4.5f), 3.5f * d, paint)
                tx += 14f * d
            }
            text(sp(13f), if (isToll && tollColor == warn) warn else Palette.textDim)
            // The available width shrinks by however far the dot pushed tx to the right.
            drawFitted(canvas, line, tx, ty, innerW - (tx - pad), paint, 10f * d)
            ty += sp(19f)
        }
        // This fallback line appears only when nothing else sits under the digits; its baseline is
        // clamped so it stays inside the view.
        if (!known && lines.isEmpty()) {
            text(sp(13f), Palette.textDim)
            drawFitted(canvas, missingLine(), pad, (digitTop + cellH + 10f * d + sp(13f)).coerceAtMost(height - 8f * d), innerW, paint, 10f * d)
        }
    }
}
