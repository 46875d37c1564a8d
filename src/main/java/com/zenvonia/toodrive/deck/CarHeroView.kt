/*
 * Shows the home screen's car image: a background thread loads the drawable once and turns
 * brightness into transparency, then hands the bitmap to the main thread. Until then, onDraw draws
 * nothing. Each frame, the car is placed either to the right of the clock block or below it, using
 * the clock edges set on the public fields. Then a flattened bluish glow and two rows of scrolling
 * dashes are drawn, and the car on top. While the view is shown, every draw requests the next
 * frame, so the dashes keep moving.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.RectF
import android.graphics.Shader
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.View

import com.zenvonia.toodrive.R

import kotlin.concurrent.thread
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Bosh ekranning asosiy ko'rinishi: mashina rasmi, uning ostida dumaloq nur dog'i va
 * oqib turgan yo'l chiziqlari; soat bloki uchun joy qoldiriladi.
 *
 * Rasm fonini yo'qotish uchun yorqinlikdan shaffoflik yasaladi
 * (alfa = max(R,G,B)) — qora fon shaffof bo'ladi, yorug' qismlar qoladi.
 */
class CarHeroView(context: Context) : View(context) {

    /**
     * Null until the background conversion finishes, and assigned only on the main thread.
     */
    private var car: Bitmap? = null
    /**
     * Bitmap filtering smooths the scaled car image.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val glow = Paint(Paint.ANTI_ALIAS_FLAG)
    private val road = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE }
    private val target = RectF()

    /** Soat bloki chegaralari (px, View tepasiga nisbatan) — mashina shunga qarab joylashadi. */
    var clockTop = 0f; var clockBottom = 0f; var clockRight = 0f

    init {
        // Used to hand the finished bitmap back to the main thread.
        val ui = Handler(Looper.getMainLooper())
        thread(name = "car-hero") {
            // inScaled=false keeps the resource's pixel size. If decoding fails, the thread ends
            // and the view stays blank.
            val src = BitmapFactory.decodeResource(resources, R.drawable.car_hero,
                BitmapFactory.Options().apply { inScaled = false }) ?: return@thread
            val w = src.width; val h = src.height
            // One int per pixel for the whole image.
            val px = IntArray(w * h)
            src.getPixels(px, 0, w, 0, 0, w, h)
            for (i in px.indices) {
                val c = px[i]
                // Unpacks the RGB channels from the ARGB int. The source alpha is ignored.
                val r = (c shr 16) and 0xFF; val g = (c shr 8) and 0xFF; val b = c and 0xFF
                // Alfa eng yorqin kanaldan olinadi, ranglar esa shu alfaga bo'linib tiklanadi.
                val a = max(r, max(g, b))
                // Un-premultiplies the colour by the new alpha. For example, (100, 50, 0) gets
                // alpha 100 and colour (255, 127, 0). Pure black becomes fully transparent.
                px[i] = if (a == 0) 0 else Color.argb(a, r * 255 / a, g * 255 / a, b * 255 / a)
            }
            val cut = Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888)
            // Assigned on the main thread, where onDraw reads it.
            ui.post { car = cut; invalidate() }
        }
    }

    override fun onDraw(canvas: Canvas) {
        val bmp = car ?: return
        val w = width.toFloat(); val h = height.toFloat()
        // Nothing is drawn before layout gives the view a size.
        if (w <= 0 || h <= 0) return

        val d = resources.displayMetrics.density
        val footPad = 34f * d   // pastdagi yo'l chiziqlari uchun joy

        // Soatdan o'ngda joy yetsa, mashina o'sha yerga qo'yiladi; aks holda soat ostiga tushadi.
        val clockEdge = clockRight + 24f * d
        // For example, w=1000, clockRight=400 and d=2 give an edge of 448. That leaves 552, which
        // is at least 400, so the car goes to the right of the clock.
        val splitLayout = w - clockEdge >= w * 0.40f   // soatdan o'ngda kamida 40% joy qolsa
        val sideRight = if (splitLayout) clockEdge else 0f
        // When stacked, the car area starts 8dp below the clock.
        val topPad = if (splitLayout) 0f else clockBottom + 8f * d

        // Mashina qolgan joyga sig'dirilib, gorizontal markazlanadi.
        val areaW = w - sideRight
        val areaH = h - topPad - footPad
        // Too little room: nothing is drawn, and because this returns early, no next frame is
        // requested.
        if (areaW < 120f * d || areaH < 48f * d) return

        // Rasm balandligining 86% i sig'ishi yetarli.
        val fit = min(areaW / bmp.width, areaH / (bmp.height * 0.86f))
        val cw = bmp.width * fit
        val ch = bmp.height * fit
        // Centres the car horizontally within its area.
        val cx = sideRight + (areaW - cw) / 2f
        // Yonma-yon joylashuvda mashina soat bloki balandligiga to'g'rilanadi; aks holda pastga tushiriladi.
        val centerOnScreen = (clockTop + clockBottom) / 2f - ch * 0.48f
        // Side by side, the car's 48% line aligns with the clock's midline, clamped so the car's
        // 86% line stays above the area's bottom. Stacked, it sits at that bottom directly.
        val cy = if (splitLayout) centerOnScreen.coerceIn(0f, maxOf(0f, topPad + areaH - ch * 0.86f))
                 else topPad + areaH - ch * 0.86f

        // Yorug'lik doirasi (yerga tushgan nur): mashina ostida ko'kish dumaloq dog'.
        glow.shader = RadialGradient(
            cx + cw / 2f, cy + ch * 0.84f, cw * 0.5f,
            intArrayOf(Color.argb(60, 120, 170, 255), Color.TRANSPARENT), null, Shader.TileMode.CLAMP,
        )
        canvas.save()
        // Squashes the circle to 14% of its height around its centre. save/restore limits the
        // scale to this one circle.
        canvas.scale(1f, 0.14f, cx + cw / 2f, cy + ch * 0.84f)   // yassi ellips
        canvas.drawCircle(cx + cw / 2f, cy + ch * 0.84f, cw * 0.5f, glow)
        canvas.restore()

        // Oqib turgan ikki qator yo'l chiziqlari; markazdan chetlarga qarab susayadi.
        // Uptime drives the dash scroll, so the position depends on the clock rather than the
        // frame count.
        val phase = SystemClock.uptimeMillis()
        // Half-length of the road: 78% of the car width, capped so it reaches neither past the
        // left area edge nor past the view's right edge, and at least 1 so the fade below never
        // divides by zero.
        val half = (cw * 0.78f).coerceAtMost(minOf(cx + cw / 2f - sideRight, w - (cx + cw / 2f)))
            .coerceAtLeast(1f)
        road.strokeCap = Paint.Cap.ROUND
        for (layer in 0..1) {
            // The front row sits 10dp below the ground line and is thinner, slower and fainter.
            // The back row sits 26dp below.
            val y = cy + ch * 0.84f + (if (layer == 0) 10f else 26f) * d
            val start = if (layer == 0) 46f else 70f
            // Each period is 2.2 dash lengths, so a 46dp dash is followed by a gap of about 55dp.
            val period = start * 2.2f * d
            val dash = start * d
            val speed = (if (layer == 0) 0.16f else 0.24f) * d
            // Offset in [0, period). The dashes move left at 0.16 or 0.24 dp per ms.
            val shift = (phase * speed) % period
            road.strokeWidth = (if (layer == 0) 2f else 3f) * d
            var x = cx + cw / 2f + half - shift
            // Steps left from the right end, stopping once a dash would lie wholly past the left
            // end.
            while (x > cx + cw / 2f - half - dash) {
                val mid = x + dash / 2f
                // 1 at the centre and 0 at ±half. For example, a front-row dash halfway out gets
                // 0.5, so alpha 35.
                val fade = (1f - abs(mid - (cx + cw / 2f)) / half).coerceIn(0f, 1f)
                road.color = Color.argb((fade * (if (layer == 0) 70 else 120)).toInt(), 150, 200, 255)
                canvas.drawLine(x, y, x + dash, y, road)
                x -= period
            }
        }

        target.set(cx, cy, cx + cw, cy + ch)
        // The car is drawn last, over the glow and the road.
        canvas.drawBitmap(bmp, null, target, paint)
        // Keeps the animation running while the view is shown. A hidden view requests no further
        // frame from here.
        if (isShown) postInvalidateOnAnimation()
    }
}
