/*
 * DeckView's backdrop: the Palette's vertical gradient with two soft glows in the accent colours
 * that drift slowly with the clock. The shaders are made again only when the size changes; each
 * frame only moves the glows.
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
    private val back = Paint()
    private val first = Paint(Paint.ANTI_ALIAS_FLAG)
    private val second = Paint(Paint.ANTI_ALIAS_FLAG)
    private var sizedW = 0
    private var sizedH = 0

    fun draw(canvas: Canvas, width: Int, height: Int, uptimeMs: Long) {
        if (width <= 0 || height <= 0) return
        if (width != sizedW || height != sizedH) resize(width, height)
        val w = width.toFloat(); val h = height.toFloat()
        canvas.drawRect(0f, 0f, w, h, back)
        // One turn every 40 s.
        val a = (uptimeMs % 40_000L) / 40_000.0 * 2 * Math.PI
        glow(canvas, w * (0.3f + 0.15f * cos(a).toFloat()), h * (0.3f + 0.1f * sin(a).toFloat()), w * 0.6f, first)
        glow(canvas, w * (0.75f - 0.15f * sin(a).toFloat()), h * (0.75f + 0.1f * cos(a).toFloat()), w * 0.5f, second)
    }

    private fun resize(width: Int, height: Int) {
        sizedW = width; sizedH = height
        back.shader = LinearGradient(0f, 0f, 0f, height.toFloat(), Palette.bgTop, Palette.bgBottom, Shader.TileMode.CLAMP)
        first.shader = glowShader(width * 0.6f, Palette.accent)
        second.shader = glowShader(width * 0.5f, Palette.accent2)
    }

    /** A glow centred on the origin; drawing translates it to its place. */
    private fun glowShader(radius: Float, color: Int) = RadialGradient(0f, 0f, radius,
        Color.argb(40, Color.red(color), Color.green(color), Color.blue(color)), Color.TRANSPARENT, Shader.TileMode.CLAMP)

    private fun glow(canvas: Canvas, x: Float, y: Float, radius: Float, paint: Paint) {
        canvas.save()
        canvas.translate(x, y)
        canvas.drawCircle(0f, 0f, radius, paint)
        canvas.restore()
    }
}
