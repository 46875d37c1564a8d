/*
 * Draws a compass gauge from CarData.headingDeg with a G-force dot from CarData's lateral and
 * forward G. Each onDraw first picks a side layout (dial left, numbers right) or a stacked one
 * (dial centred, caption below). It then draws a tick disc rotated by the shown heading, a fixed
 * heading marker above it, and the G dot. The dot eases toward its target and requests new frames
 * until it settles.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.tr
import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/** Компас. Внутри вращается диск (север «едет» от курса), сверху стоит неподвижный указатель
 *  курса. В центре — G-force мяч в круге ±0.5 g. */
class CompassWidget(context: Context) : CarGauge(context, tr("Kompas"), Palette.accent2) {

    /**
     * Feeds the heading in degrees, possibly null, to the inherited gauge logic.
     */
    override fun value(): Float? = CarData.headingDeg

    private fun name(deg: Float): String {
        val names = listOf(
            tr("Shimol"), tr("Shimoli-sharq"), tr("Sharq"), tr("Janubi-sharq"),
            tr("Janub"), tr("Janubi-g'arb"), tr("G'arb"), tr("Shimoli-g'arb"),
        )
        // Each of the eight names covers 45°, centred on its direction. Example: 30° gives
        // (52.5/45).toInt() = 1, Shimoli-sharq; 350° gives 8 % 8 = 0, Shimol.
        return names[(((deg + 22.5f) / 45f).toInt()) % 8]
    }

    /**
     * One Path is reused for both markers and rewound before each use.
     */
    private val mark = Path()

    // Сглаженная точка G-force, чтобы не дёргалась.
    private var dotX = 0f
    private var dotY = 0f

    override fun onDraw(canvas: Canvas) {
        val top = drawFrame(canvas)
        glide(turning = true)
        val w = width.toFloat()
        val rowH = height - top
        // side: низкая и широкая область — компас слева, цифры справа.
        val side = rowH < d * 120f && w > d * 220f

        val captionGap = if (side) 0f else d * 30f
        val pad = d * 12f
        val base = height - pad
        // In the side layout the radius is 44% of the height. In the stacked layout it is the
        // smaller of 38% of the width and 46% of the height left after the 30dp caption gap.
        val r = if (side) (base - top) * 0.44f else minOf(w * 0.38f, (base - top - captionGap) * 0.46f)
        val cx = if (side) d * 16f + r + d * 6f else w / 2f // наверху центрируем
        val cy = if (side) top + (base - top) / 2f else top + (base - top - captionGap) / 2f + d * 3f

        // Вращающийся диск (север уходит от курса → держим курс верхом).
        canvas.save()
        // canvas.rotate turns clockwise for positive angles, so rotating by -shown brings that
        // heading's tick to the top. For example, at 90° the east tick moves up.
        canvas.rotate(-shown * appear, cx, cy)
        // 72 ticks means one every 5°, and 36 means one every 10°; the dense set is used only when
        // the radius exceeds 44dp.
        val ticks = if (r > d * 44f) 72 else 36
        for (i in 0 until ticks) {
            val ang = i * 360f / ticks
            val rad = Math.toRadians((ang - 90).toDouble())
            val major = ang % 90f == 0f
            val mid = ang % 45f == 0f
            val len = if (major) 10f else if (mid) 7f else 4f
            val p2 = r - len * d
            // The tick at index 0, north, is drawn in the accent colour.
            stroke(if (major) 2.4f * d else 1.2f * d, if (i == 0) Palette.accent else alpha(Color.WHITE, if (major) 0.7f else if (mid) 0.4f else 0.2f))
            canvas.drawLine(cx + p2 * cos(rad).toFloat(), cy + p2 * sin(rad).toFloat(), cx + r * cos(rad).toFloat(), cy + r * sin(rad).toFloat(), paint)
        }

        // Чашечка + N-указатель на диске.
        fill(alpha(Palette.accent, 0.22f))
        // The dot and triangle are drawn at the disc's top while the canvas is still rotated, so
        // they mark north and turn with the disc.
        canvas.drawCircle(cx, cy - r + d * 14f, d * 9f, paint)
        mark.rewind()
        mark.moveTo(cx, cy - r + d * 9f)
        mark.lineTo(cx - d * 4.5f, cy - r + d * 19f)
        mark.lineTo(cx + d * 4.5f, cy - r + d * 19f)
        mark.close()
        fill(Palette.accent)
        canvas.drawPath(mark, paint)

        // S/E/W вокруг диска
        if (r > d * 40f) for ((i, lbl) in listOf(tr("Shq"), tr("J"), tr("G'")).withIndex()) {
            canvas.save()
            canvas.rotate(90f * (i + 1), cx, cy)
            text(sp(11f), Palette.textDim, align = Paint.Align.CENTER)
            canvas.drawText(lbl, cx, cy - r + d * 23f, paint)
            canvas.restore()
        }
        // This undoes the disc rotation; everything drawn after it stays fixed.
        canvas.restore()

        // Неподвижный указатель курса — сверху по центру кольца.
        mark.rewind()
        // The triangle points down with its tip 1dp above the ring, showing the current heading.
        mark.moveTo(cx, cy - r - d * 1f)
        mark.lineTo(cx - d * 5f, cy - r - d * 9f)
        mark.lineTo(cx + d * 5f, cy - r - d * 9f)
        mark.close()
        fill(Color.WHITE)
        canvas.drawPath(mark, paint)

        // G-force мяч.
        val gx = CarData.lateralG
        val gy = CarData.forwardG
        // The inner circle's radius, 40% of the dial, stands for 0.5 g.
        val gr = r * 0.4f
        stroke(d * 1f, track)
        canvas.drawCircle(cx, cy, gr, paint)
        canvas.drawLine(cx - gr, cy, cx + gr, cy, paint)
        canvas.drawLine(cx, cy - gr, cx, cy + gr, paint)
        if (gx != null && gy != null) {
            // Example: a lateral G of 0.25 puts the target at half of gr to the right. Forward G
            // is negated so it points up, and values beyond ±0.5 g stick to the edge.
            val fx = (gx / 0.5f).coerceIn(-1f, 1f) * gr
            val fy = (-gy / 0.5f).coerceIn(-1f, 1f) * gr
            // Each frame closes 20% of the gap; from 0 toward 10px the dot goes 2, 3.6, 4.9 and so
            // on.
            dotX += (fx - dotX) * 0.2f
            dotY += (fy - dotY) * 0.2f
            // New frames are requested until both axes are within 0.3px of the target.
            if (abs(fx - dotX) > 0.3f || abs(fy - dotY) > 0.3f) postInvalidateOnAnimation()
            fill(alpha(Palette.accent2, 0.3f))
            canvas.drawCircle(cx + dotX, cy + dotY, d * 8f, paint)
            fill(Palette.accent2)
            canvas.drawCircle(cx + dotX, cy + dotY, d * 4f, paint)
        }

        // Цифры.
        if (side) {
            // The text starts 18dp right of the disc and fills the width left, minus a 16dp
            // margin.
            val tx = cx + r + d * 18f
            val tw = w - tx - d * 16f
            if (known) {
                text(sp(26f), Palette.text, thin = false)
                drawFitted(canvas, "${shown.roundToInt()}°", tx, cy - d * 3f, tw, paint, d * 12f)
                text(sp(13f), Palette.textDim)
                drawFitted(canvas, name(shown), tx, cy + sp(19f), tw, paint, d * 10f)
            } else {
                text(sp(13f), Palette.textDim)
                drawFitted(canvas, missingLine(), tx, cy + sp(5f), tw, paint, d * 10f)
            }
        } else {
            if (known) {
                text(sp(14f), Palette.text, align = Paint.Align.CENTER)
                // The stacked caption sits 14dp above the bottom and joins the rounded degrees
                // with the direction name.
                drawFitted(
                    canvas, "${shown.roundToInt()}° · ${name(shown)}", cx, height - d * 14f,
                    w - d * 24f, paint, d * 10f,
                )
            } else drawMissing(canvas)
        }
    }
}
