/*
 * Draws a synthwave scene and a seconds ring on Canvas, and ends every onDraw by requesting
 * another frame, so it redraws continuously. Time elapsed since construction drives the crawl of
 * the grid, while the wall clock drives the ring. Paints, the ring's box and matrix, and the
 * calendar are reused across frames, but each frame allocates new gradient shaders.
 */
package com.zenvonia.toodrive.deck

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.graphics.SweepGradient
import android.os.SystemClock
import android.view.View
import java.util.Calendar
import kotlin.math.pow

/**
 * Synthwave horizon (gradient sky, converging grid floor, neon horizon line) plus a thin
 * live-clock ring that fills once per minute. Pure Canvas, self-animating.
 */
@SuppressLint("ViewConstructor")
class HorizonView(context: Context) : View(context) {

    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    private val ring = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeCap = Paint.Cap.ROUND }
    private val ringBox = RectF()
    private val ringMatrix = Matrix()
    private val calendar = Calendar.getInstance()
    private val start = SystemClock.uptimeMillis()

    override fun onDraw(canvas: Canvas) {
        val w = width.toFloat(); val h = height.toFloat()
        if (w <= 0f || h <= 0f) return
        // Seconds since this view was created; it drives only the grid scroll.
        val t = (SystemClock.uptimeMillis() - start) / 1000f

        val cx = w / 2f
        val horizon = h * 0.58f                 // horizon line position

        // Sky: soft bloom centred on the horizon.
        fill.shader = RadialGradient(
            cx, horizon, w * 0.55f,
            intArrayOf(Color.argb(120, 61, 214, 255), Color.argb(40, 124, 92, 255), Color.TRANSPARENT),
            floatArrayOf(0f, 0.45f, 1f), Shader.TileMode.CLAMP
        )
        // The bloom is painted only from the top edge down to the horizon, and the floor below it
        // is left to the lines.
        canvas.drawRect(0f, 0f, w, horizon, fill)

        // Retro grid floor: horizontals crawl toward the viewer, verticals converge to the vanishing point.
        val floorH = h - horizon
        // Scroll runs through 0 to 1 and wraps about every 1.11 s, so each horizontal line slides
        // one slot toward the viewer per cycle.
        val scroll = (t * 0.9f) % 1f
        for (i in 0..12) {
            // z spacing compresses toward the horizon (perspective)
            val z = (i - scroll) * 0.55f + 1f
            // Lines with z below 1.04 would sit at or near the bottom edge and are skipped; with
            // scroll 0 that skips i=0 (z=1).
            if (z >= 1.04f) {
                // Dividing by z gives perspective: z=2 puts a line halfway down the floor, and a
                // larger z moves it toward the horizon.
                val y = horizon + floorH / z
                // Far lines fade out; for example, z=2 gives about 0.41 and an alpha of about 81.
                val fade = (1f / z).pow(1.3f)
                // Width shrinks with distance but never drops below 1 px.
                line.strokeWidth = maxOf(1f, 2.2f / z * resources.displayMetrics.density)
                line.color = Color.argb((200 * fade).toInt().coerceIn(0, 255), 61, 214, 255)
                canvas.drawLine(0f, y, w, y, line)
            }
        }
        // vertical perspective lines
        line.strokeWidth = 1.6f * resources.displayMetrics.density
        for (k in -9..9) {
            // k runs from -9 to 9, giving 19 lines; at k=±3 the bottom ends land at cx±0.48w, and
            // larger |k| reach off-screen to fill the corners.
            val spread = k * w
            val xBottom = cx + spread * 0.16f
            // The top ends sit only 0.012w apart per step, so the lines nearly meet at the
            // horizon.
            val xTop = cx + spread * 0.012f
            line.color = Color.argb(120, 150, 125, 255)
            canvas.drawLine(xTop, horizon, xBottom, h, line)
        }

        // Bright horizon line.
        line.shader = null
        line.strokeWidth = 1.5f * resources.displayMetrics.density
        // Transparent ends with the accent colour in the middle make the line glow at the centre
        // and fade toward both edges.
        line.shader = LinearGradient(0f, 0f, w, 0f,
            intArrayOf(Color.TRANSPARENT, Palette.accent, Color.TRANSPARENT), null, Shader.TileMode.CLAMP)
        canvas.drawLine(0f, horizon, w, horizon, line)
        // Cleared so that the next frame's grid lines draw in their plain colour.
        line.shader = null

        // Live-clock seconds ring, centred in the sky above the horizon.
        calendar.timeInMillis = System.currentTimeMillis()
        // Fractional seconds make the arc move smoothly; 15.5 s gives 93°.
        val sec = calendar.get(Calendar.SECOND) + calendar.get(Calendar.MILLISECOND) / 1000f
        // The radius is limited by both width and sky height, so the ring stays above the horizon.
        val r = minOf(w * 0.36f, horizon * 0.46f)
        val ringCx = cx; val ringCy = horizon * 0.52f
        ringBox.set(ringCx - r, ringCy - r, ringCx + r, ringCy + r)

        ring.strokeWidth = 3f * resources.displayMetrics.density
        ring.shader = null
        ring.color = Color.argb(28, 255, 255, 255)
        // A faint full circle drawn first acts as the track under the progress arc.
        canvas.drawOval(ringBox, ring)

        val sweep = SweepGradient(ringCx, ringCy, intArrayOf(Palette.accent2, Palette.accent), null)
        // A SweepGradient starts at 3 o'clock, so rotating it -90° starts its colours at 12
        // o'clock, where the arc begins.
        ringMatrix.setRotate(-90f, ringCx, ringCy)
        sweep.setLocalMatrix(ringMatrix)
        ring.shader = sweep
        ring.strokeWidth = 4f * resources.displayMetrics.density
        val angle = (sec / 60f) * 360f
        // A minimum of 2° keeps a dot visible right after each minute rolls over.
        canvas.drawArc(ringBox, -90f, maxOf(2f, angle), false, ring)

        // Schedules the next frame, which keeps the animation running.
        postInvalidateOnAnimation()
    }
}
