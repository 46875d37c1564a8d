/*
 * DeckView's backdrop: the Palette's vertical gradient with two soft glows in the accent colours
 * that drift slowly with the clock.
 */
package com.zenvonia.toodrive.deck

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RadialGradient
import android.graphics.Shader
import kotlin.math.cos
import kotlin.math.sin

class AmbientPainter {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun draw(canvas: Canvas, width: Int, height: Int, uptimeMs: Long) {
        if (width <= 0 || height <= 0) return
        val w = width.toFloat(); val h = height.toFloat()
        paint.shader = LinearGradient(0f, 0f, 0f, h, Palette.bgTop, Palette.bgBottom, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, w, h, paint)
        // One turn every 40 s.
        val a = (uptimeMs % 40_000L) / 40_000.0 * 2 * Math.PI
        glow(canvas, w * (0.3f + 0.15f * cos(a).toFloat()), h * (0.3f + 0.1f * sin(a).toFloat()), w * 0.6f, Palette.accent)
        glow(canvas, w * (0.75f - 0.15f * sin(a).toFloat()), h * (0.75f + 0.1f * cos(a).toFloat()), w * 0.5f, Palette.accent2)
        paint.shader = null
    }

    private fun glow(canvas: Canvas, x: Float, y: Float, radius: Float, color: Int) {
        paint.shader = RadialGradient(x, y, radius,
            Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)), Color.TRANSPARENT, Shader.TileMode.CLAMP)
        canvas.drawCircle(x, y, radius, paint)
    }
}
