/*
 * Drawing helpers for deck cards: a transparent background, and a canvas text drawer that first
 * shrinks the text and then ellipsizes it to fit a width.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.ColorDrawable
import android.text.TextPaint
import android.text.TextUtils

/** Fully transparent card background. */
fun widgetBackground(context: Context) = ColorDrawable(Color.TRANSPARENT)

/**
 * Draw [text] at [baseline], shrinking the text size down to [minSize] and
 * then ellipsizing so it fits [room]. The paint's text size is restored.
 */
fun Canvas.drawFitted(
    text: String, x: Float, baseline: Float,
    room: Float, paint: Paint, minSize: Float,
) {
    val original = paint.textSize
    // Shrinks 1 px per step, stopping when the text fits or the size reaches minSize; for example,
    // a 30 px size with minSize 20 can drop to 20 at most.
    while (paint.textSize > minSize && paint.measureText(text) > room) {
        paint.textSize -= 1f
    }
    val shown = if (paint.measureText(text) <= room) text else
        TextUtils.ellipsize(text, TextPaint(paint), room.coerceAtLeast(0f), TextUtils.TruncateAt.END).toString()
    drawText(shown, x, baseline, paint)
    // Restores the size so a paint shared across draws keeps its configured size.
    paint.textSize = original
}

@JvmName("drawFittedOn")
fun drawFitted(canvas: Canvas, text: String, x: Float, baseline: Float, room: Float, paint: Paint, minSp: Float) =
    canvas.drawFitted(text, x, baseline, room, paint, minSp)
