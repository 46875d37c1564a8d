/*
 * Draws a looping animated picture for one setup step, scaled from a fixed 160 by 100 unit board
 * to fit the view. A repeating ValueAnimator writes its 0..1 progress into t and invalidates the
 * view on every update. onDraw then picks a panel by step, and each panel turns t into eased
 * sub-phases through part so it can move, grow and fade its shapes. All drawing shares one set of
 * Paint, RectF, Path and PathMeasure objects, and the helpers set the color, width or size they
 * need right before each draw. show restarts the loop from zero, attaching starts the clock and
 * detaching cancels it.
 */
package com.zenvonia.toodrive.deck

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF
import android.graphics.Typeface
import android.view.View
import android.view.animation.LinearInterpolator
import com.zenvonia.toodrive.lang.tr
import kotlin.math.PI
import kotlin.math.sin

/**
 * Animated illustration for each guide step, drawn on a 160×100 board that
 * loops every 5.2 seconds.
 */
internal class GuideArt(context: Context) : View(context) {
    /**
     * Values 0 to 3 pick their own panels in onDraw; any other value, negatives included, shows
     * the control panel.
     */
    private var step = 0
    /**
     * Loop progress from 0 to 1, written only by the clock listener and read by part and by the
     * panels directly.
     */
    private var t = 0f
    /**
     * Linear and infinite, so t grows evenly from 0 to 1 over each 5.2 s pass and jumps back to 0;
     * every update asks for exactly one redraw.
     */
    private val clock = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 5_200
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            t = it.animatedValue as Float
            invalidate()
        }
    }

    /**
     * Shared solid paint; round, tap and the panels assign its color before each use, so no
     * earlier color carries over.
     */
    private val fill = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Shared stroke paint; its color and width are set again at every use, and only the caps and
     * joins stay fixed.
     */
    private val line = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    /**
     * write resets the size, color and alignment on every call.
     */
    private val text = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
    }
    /**
     * Reused for every rounded rect and arc bounds, so onDraw does not allocate a RectF per shape.
     */
    private val box = RectF()
    /**
     * path holds a full curve, measure gives its length, and piece receives the partial segment
     * drawn for the draw-on effects in pairing and connect.
     */
    private val path = Path()
    private val piece = Path()
    private val measure = PathMeasure()
    /**
     * The colors are parsed once here instead of on every frame.
     */
    private val glass = Color.parseColor("#14FFFFFF")
    private val glassStrong = Color.parseColor("#26FFFFFF")
    private val edge = Color.parseColor("#4DFFFFFF")
    private val body = Color.parseColor("#FF0E1522")

    /**
     * Cancelling before starting rewinds the loop, so the new step always begins at t = 0 rather
     * than partway through.
     */
    fun show(step: Int) {
        this.step = step
        clock.cancel()
        clock.start()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        clock.start()
    }

    /**
     * The clock is cancelled first, so no further update can invalidate a detached view.
     */
    override fun onDetachedFromWindow() {
        clock.cancel()
        super.onDetachedFromWindow()
    }

    /** Map a sub-range of the loop onto 0..1 with a smoothstep ease. */
    private fun part(start: Float, stop: Float): Float {
        // Gives 0 before start and 1 after stop, with a smooth ease between them; stop must be
        // greater than start. At t = 0.545, part(0.52, 0.62) gets raw 0.25 and returns 0.0625 ×
        // 2.5 = 0.15625. At t = 0.57 it returns 0.5.
        val raw = ((t - start) / (stop - start)).coerceIn(0f, 1f)
        return raw * raw * (3f - 2f * raw)
    }

    /** Scale a color's opacity by a factor. */
    private fun alpha(color: Int, factor: Float): Int = Color.argb(
        (Color.alpha(color) * factor.coerceIn(0f, 1f)).toInt(),
        Color.red(color), Color.green(color), Color.blue(color),
    )

    /**
     * Overwrites fill.color, so a caller that needs another fill color afterwards must set it
     * again.
     */
    private fun round(c: Canvas, x1: Float, y1: Float, x2: Float, y2: Float, r: Float, color: Int) {
        fill.color = color
        box.set(x1, y1, x2, y2)
        c.drawRoundRect(box, r, r, fill)
    }

    private fun outline(
        c: Canvas,
        x1: Float,
        y1: Float,
        x2: Float,
        y2: Float,
        r: Float,
        color: Int,
        width: Float,
    ) {
        // The width is in pixels, so callers pass multiples of u.
        line.color = color
        line.strokeWidth = width
        box.set(x1, y1, x2, y2)
        c.drawRoundRect(box, r, r, line)
    }

    private fun write(
        c: Canvas,
        value: String,
        x: Float,
        baseline: Float,
        size: Float,
        color: Int,
        align: Paint.Align = Paint.Align.LEFT,
    ) {
        // baseline is the text baseline and not its top, and x means left, center or right
        // according to align.
        text.textSize = size
        text.color = color
        text.textAlign = align
        c.drawText(value, x, baseline, text)
    }

    /** An expanding ring and a fading dot under the finger. */
    private fun tap(c: Canvas, x: Float, y: Float, u: Float, phase: Float) {
        // Draws nothing outside the open window, so a phase from part that sits at 0 or 1 hides
        // the tap. At phase 0.5 the dot is at 45% of the accent's opacity and the ring radius is
        // 5.5u.
        if (phase <= 0f || phase >= 1f) return
        fill.color = alpha(Palette.accent, 0.9f * (1f - phase))
        c.drawCircle(x, y, 2.2f * u, fill)
        line.color = alpha(Palette.accent, 1f - phase)
        line.strokeWidth = 0.6f * u
        c.drawCircle(x, y, (2.5f + phase * 6f) * u, line)
    }

    /** A phone body with its outline and speaker slot. */
    private fun phone(c: Canvas, x1: Float, y1: Float, x2: Float, y2: Float, u: Float) {
        round(c, x1, y1, x2, y2, 5f * u, body)
        outline(c, x1, y1, x2, y2, 5f * u, edge, 0.5f * u)
        // Speaker slot: 8u wide and 1u tall, centered horizontally and set 1.6u below the top
        // edge.
        round(c, (x1 + x2) / 2f - 4f * u, y1 + 1.6f * u, (x1 + x2) / 2f + 4f * u, y1 + 2.6f * u, u, glassStrong)
    }

    /** A car screen on its stand, tinted blue as far as it is lit. */
    private fun screen(c: Canvas, x1: Float, y1: Float, x2: Float, y2: Float, u: Float, lit: Float) {
        // The stand is 14u wide and hangs below the bottom edge; the outline comes last so the
        // edge stays visible over the blue tint.
        round(c, (x1 + x2) / 2f - 7f * u, y2, (x1 + x2) / 2f + 7f * u, y2 + 3f * u, u, glassStrong)
        round(c, x1, y1, x2, y2, 4f * u, body)
        if (lit > 0f) round(c, x1, y1, x2, y2, 4f * u, alpha(Color.parseColor("#33247BA0"), lit))
        outline(c, x1, y1, x2, y2, 4f * u, edge, 0.5f * u)
    }

    // ── Panels ─────────────────────────────────────────────────────────────

    override fun onDraw(canvas: Canvas) {
        val sx = width.toFloat()
        val sy = height.toFloat()
        // Views smaller than 40 px on either side draw nothing.
        if (sx < 40f || sy < 40f) return
        // Pixels per board unit; the smaller ratio keeps the 160:100 shape. A 480×200 view gives u
        // = min(3, 2) = 2, a 320×200 board, and a translation of 80 px in x and 0 in y that
        // centers it.
        val u = minOf(sx / 160f, sy / 100f)
        // save and restore keep the centering translation from leaking past this frame.
        canvas.save()
        canvas.translate((sx - 160f * u) / 2f, (sy - 100f * u) / 2f)
        when (step) {
            0 -> unknownSources(canvas, u)
            1 -> notifications(canvas, u)
            2 -> pairing(canvas, u)
            3 -> connect(canvas, u)
            else -> control(canvas, u)
        }
        canvas.restore()
    }

    /** Tap the version row to unlock developer settings, then turn on unknown sources. */
    private fun unknownSources(c: Canvas, u: Float) {
        // Left edge of the phone, which spans 48u to 112u; rows sit 5u inside it.
        val x = 48f * u
        phone(c, x, 2f * u, 112f * u, 98f * u, u)
        // From 0.52 to 0.62 the list fades out while the developer screen fades in, so both are
        // drawn while fade is strictly between 0 and 1.
        val fade = part(0.52f, 0.62f)
        if (fade < 1f) {
            val a = 1f - fade
            // The Android Auto settings list, fading out as developer settings fade in.
            write(c, "Android Auto", x + 6f * u, 15f * u, 4.6f * u, alpha(Palette.text, a))
            // Four rows 13u apart from 21u down; the short bar is 21u or 30u wide, alternating by
            // index parity.
            for (index in 0..3) {
                val ry = (21f + index * 13f) * u
                round(c, x + 5f * u, ry, 112f * u - 5f * u, ry + 10f * u, 3f * u, alpha(glass, a))
                round(c, x + 9f * u, ry + 4f * u, x + (30f + (index % 2) * 9f) * u, ry + 6f * u, u, alpha(glassStrong, a))
            }
            // Ten taps on the version row, counted over the first half of the loop.
            val ticks = (t / 0.5f * 10f).coerceIn(0f, 10f)
            // At t = 0.23, ticks = 4.6, remaining = 4 and phase = 0.6, so the counter reads ×5 and
            // the tap ring is 60% through. From t = 0.5 on, ticks stays at 10.
            val remaining = ticks.toInt()
            val phase = ticks - remaining
            // 75u, just under the four list rows, whose last row ends at 70u.
            val row = (47f + 28f) * u
            // While t < 0.5 the row takes the second color during the first half of each tap and
            // glassStrong during the second half; from t = 0.5 on it stays glassStrong.
            round(
                c,
                x + 5f * u,
                row,
                112f * u - 5f * u,
                row + 13f * u,
                3f * u,
                alpha(if (t >= 0.5f || phase >= 0.5f) glassStrong else Color.parseColor("#403DD6FF"), a),
            )
            write(c, tr("Versiya"), x + 9f * u, row + 8.4f * u, 4.4f * u, alpha(Palette.text, a))
            // The tap and counter show only in the first half; the counter sits 6u to the right of
            // the phone and reads remaining + 1, so from ×1 up to ×10.
            if (t < 0.5f) {
                tap(c, 112f * u - 16f * u, row + 6.5f * u, u, phase)
                write(
                    c,
                    if (ticks >= 10f) "×10" else "×${remaining + 1}",
                    112f * u + 6f * u,
                    row + 9f * u,
                    8f * u,
                    Palette.accent,
                )
            }
        }
        if (fade > 0f) {
            write(c, tr("Dasturchi sozlamalari"), x + 6f * u, 15f * u, 4.2f * u, alpha(Palette.text, fade))
            for (index in 0..1) {
                val ry = (21f + index * 13f) * u
                round(c, x + 5f * u, ry, 112f * u - 5f * u, ry + 10f * u, 3f * u, alpha(glass, fade))
                round(c, x + 9f * u, ry + 4f * u, x + 34f * u, ry + 6f * u, u, alpha(glassStrong, fade))
            }
            // An 18u tall card under two plain rows, holding a two-line label and a switch.
            val card = 47f * u
            // The switch moves from 0.70 to 0.80, and the card's accent outline grows with it.
            val on = part(0.70f, 0.80f)
            round(c, x + 5f * u, card, 112f * u - 5f * u, card + 18f * u, 3f * u, alpha(glassStrong, fade))
            outline(c, x + 5f * u, card, 112f * u - 5f * u, card + 18f * u, 3f * u, alpha(Palette.accent, fade * on), 0.5f * u)
            write(c, tr("Noma'lum"), x + 9f * u, card + 7.6f * u, 4.2f * u, alpha(Palette.text, fade))
            write(c, tr("manbalar"), x + 9f * u, card + 13.4f * u, 4.2f * u, alpha(Palette.text, fade))
            val tx = 112f * u - 22f * u
            // The track turns to accent once on passes 0.5, while the knob slides from tx + 3.5u
            // to tx + 9.5u.
            round(c, tx, card + 5.5f * u, tx + 13f * u, card + 12.5f * u, 3.5f * u, alpha(if (on > 0.5f) Palette.accent else edge, fade))
            fill.color = alpha(Color.WHITE, fade)
            c.drawCircle(mix(tx + 3.5f * u, tx + 9.5f * u, on), card + 9f * u, 2.6f * u, fill)
            // The tap window opens at 0.66, a little before the switch starts moving at 0.70.
            tap(c, tx + 6.5f * u, card + 9f * u, u, part(0.66f, 0.80f))
        }
    }

    /** Notifications: a card drops in on the phone and moves over to the car screen. */
    private fun notifications(c: Canvas, u: Float) {
        phone(c, 6f * u, 14f * u, 46f * u, 90f * u, u)
        screen(c, 62f * u, 16f * u, 156f * u, 76f * u, u, 1f)
        // Two tiles on the car screen
        round(c, 67f * u, 21f * u, 112f * u, 71f * u, 3f * u, glass)
        round(c, 116f * u, 49f * u, 151f * u, 71f * u, 3f * u, glass)
        // Bouncing level bars in the small tile.
        for (index in 0..5) {
            // Each bar is between 4u and 10u tall and grows up from 66u; t × 25 gives close to
            // four wave cycles per loop, and each bar lags the one before it by 1.3 radians.
            val level = (4f + (0.5f + 0.5f * sin(t * 25f + index * 1.3f)) * 6f) * u
            val x = (121f + index * 4.6f) * u
            round(c, x, 66f * u - level, x + 2.6f * u, 66f * u, u, Palette.accent2)
        }
        // The notice: drops in, arcs over to the screen, then fades.
        val down = part(0.05f, 0.18f)
        val up = part(0.32f, 0.58f)
        val gone = part(0.90f, 1f)
        val x = mix(10f, 116f, up) * u
        // The top edge drops from 12 to 24 and then heads for 21, with a sine lift that peaks
        // halfway: at up = 0.5, y = 22.5 − 14 = 8.5 board units.
        val y = (mix(mix(12f, 24f, down), 21f, up) - sin(PI.toFloat() * up) * 14f) * u
        // The card grows from 32×13 to 35×24, so it ends at 116 to 151, the width of the
        // right-hand column on the screen.
        val wide = mix(32f, 35f, up) * u
        val tall = mix(13f, 24f, up) * u
        // 0 before the drop and back to 0 at the loop's end, so the card never pops in or out.
        val shown = down * (1f - gone)
        round(c, x, y, x + wide, y + tall, 3f * u, alpha(Color.parseColor("#F21C2A3F"), shown))
        outline(c, x, y, x + wide, y + tall, 3f * u, alpha(Palette.accent, shown), 0.45f * u)
        fill.color = alpha(Palette.accent, shown)
        c.drawCircle(x + 5.5f * u, y + 6.5f * u, 2.8f * u, fill)
        round(c, x + 10.5f * u, y + 4f * u, x + wide - 5f * u, y + 6f * u, u, alpha(Palette.text, shown))
        round(c, x + 10.5f * u, y + 8f * u, x + wide - 11f * u, y + 9.6f * u, u, alpha(Palette.textDim, shown))
        // A faint link between phone and screen while the notice travels.
        if (up > 0f && up < 1f) {
            line.color = alpha(Palette.accent, (1f - up) * 0.5f)
            line.strokeWidth = u * 0.5f
            c.drawLine(48f * u, 32f * u, 60f * u, 32f * u, line)
        }
    }

    /** Pairing: a pulsing signal, the code filled in, then a check mark. */
    private fun pairing(c: Canvas, u: Float) {
        phone(c, 48f * u, 2f * u, 112f * u, 98f * u, u)
        val cx = 80f * u
        for (ring in 0..2) {
            // Brightness runs from 0.35 to 1, and each outer ring lags by 1.1 radians, so the
            // pulse appears to travel outward.
            val breath = 0.35f + 0.65f * (0.5f + 0.5f * sin(t * 18f - ring * 1.1f))
            line.color = alpha(Palette.accent, breath)
            line.strokeWidth = 1.3f * u
            val r = (4f + ring * 4.5f) * u
            box.set(cx - r, 28f * u - r, cx + r, 28f * u + r)
            // Android measures angles clockwise from the positive x axis, so 225° to 315° is a 90°
            // wedge that opens upward.
            c.drawArc(box, 225f, 90f, false, line)
        }
        fill.color = Palette.accent
        c.drawCircle(cx, 28f * u, 1.5f * u, fill)
        write(c, tr("Kod bilan juftlash"), cx, 41f * u, 4.2f * u, Palette.textDim, Paint.Align.CENTER)
        // Six code cells, filled one digit at a time.
        val appear = part(0.10f, 0.58f)
        for (index in 0..5) {
            val x = 48f * u + (6.5f + index * 8.7f) * u
            // Once appear reaches 0.5 (3.0 − index), cells 0 to 2 are full and cell 3 is still
            // empty. At 0.55, cell 3 reveals 0.3 and its digit sits 2.1u low, sliding up as it
            // fades in.
            val reveal = (appear * 6f - index).coerceIn(0f, 1f)
            round(c, x, 47f * u, x + 7.4f * u, 59f * u, 2f * u, if (reveal > 0f) glassStrong else glass)
            if (reveal > 0f) {
                write(c, "482915"[index].toString(), x + 3.7f * u, (55.6f - (1f - reveal) * 3f) * u, 6.4f * u, alpha(Palette.text, reveal), Paint.Align.CENTER)
            }
        }
        // A ring closes and a check mark draws itself inside it.
        val circle = part(0.62f, 0.74f)
        // The check starts at 0.72, just before the ring closes at 0.74.
        val check = part(0.72f, 0.84f)
        if (circle > 0f) {
            line.color = Palette.accent
            line.strokeWidth = 1.3f * u
            box.set(cx - 9f * u, 67f * u, cx + 9f * u, 85f * u)
            // The sweep starts at the top (−90°) and turns clockwise until it reaches a full
            // circle.
            c.drawArc(box, -90f, 360f * circle, false, line)
            path.rewind()
            path.moveTo(cx - 4.2f * u, 76.3f * u)
            path.lineTo(cx - u, 79.6f * u)
            path.lineTo(cx + 4.6f * u, 72.8f * u)
            measure.setPath(path, false)
            piece.rewind()
            // With check at 0 the segment has zero length and nothing is drawn; at 1 the whole
            // tick appears.
            measure.getSegment(0f, measure.length * check, piece, true)
            c.drawPath(piece, line)
        }
    }

    /** Connect: a cable runs from the phone to the car screen, which lights up. */
    private fun connect(c: Canvas, u: Float) {
        phone(c, 8f * u, 20f * u, 42f * u, 84f * u, u)
        // The screen lights from 0.42 to 0.56, after the cable finishes at 0.40.
        val powered = part(0.42f, 0.56f)
        screen(c, 64f * u, 14f * u, 156f * u, 72f * u, u, powered)
        path.rewind()
        // The cable leaves the phone's bottom center at (25, 84), dips and curves up, and ends on
        // the screen's left edge at (64, 44).
        path.moveTo(25f * u, 84f * u)
        path.cubicTo(25f * u, 100f * u, 58f * u, 100f * u, 58f * u, 80f * u)
        path.cubicTo(58f * u, 60f * u, 54f * u, 44f * u, 64f * u, 44f * u)
        measure.setPath(path, false)
        piece.rewind()
        val progress = part(0.04f, 0.40f)
        measure.getSegment(0f, measure.length * progress, piece, true)
        line.color = edge
        line.strokeWidth = 1.2f * u
        c.drawPath(piece, line)
        // Once the cable is complete, a dot runs along it three times per loop, since (t × 3) % 1
        // restarts at each third.
        if (progress >= 1f) {
            val pos = FloatArray(2)
            measure.getPosTan(measure.length * ((t * 3f) % 1f), pos, null)
            fill.color = Palette.accent
            c.drawCircle(pos[0], pos[1], 1.4f * u, fill)
        }
        // The phone's dot brightens from a quarter of the accent's opacity to full as the screen
        // powers up.
        fill.color = alpha(Palette.accent, 0.25f + 0.75f * powered)
        c.drawCircle(25f * u, 50f * u, 5f * u, fill)
        // Screen tiles grow in one after another.
        fun tile(start: Float, x1: Float, y1: Float, x2: Float, y2: Float, color: Int) {
            // Each tile fades in over 0.14 and grows from 70% to 100% of its size around its
            // center; the inputs are board units, multiplied by u only when drawn.
            val p = part(start, start + 0.14f)
            if (p > 0f) {
                val cx = (x1 + x2) / 2f
                val cy = (y1 + y2) / 2f
                val scale = mix(0.7f, 1f, p)
                round(
                    c,
                    mix(cx, x1, scale) * u, mix(cy, y1, scale) * u,
                    mix(cx, x2, scale) * u, mix(cy, y2, scale) * u,
                    3f * u, alpha(color, p),
                )
            }
        }
        // The starts are 0.06 apart and each grow lasts 0.14, so the tiles overlap as they come
        // in.
        tile(0.50f, 69f, 19f, 116f, 58f, glassStrong)
        tile(0.56f, 119f, 19f, 151f, 37f, glass)
        tile(0.62f, 119f, 40f, 151f, 58f, glass)
        tile(0.68f, 69f, 61f, 151f, 68.5f, glass)
        // An accent chip appears on the bottom tile last.
        val chip = part(0.74f, 0.86f)
        if (chip > 0f) {
            round(c, 104f * u, 61.8f * u, 116f * u, 67.7f * u, 2.5f * u, alpha(Palette.accent, chip))
        }
    }

    /** Control: the player card widens while the side tiles slide away, and the bottom bar is tapped. */
    private fun control(c: Canvas, u: Float) {
        val sx1 = 10f * u
        val sy1 = 8f * u
        val sx2 = 150f * u
        val sy2 = 88f * u
        screen(c, sx1, sy1, sx2, sy2, u, 1f)
        // The card widens from 0.30 to 0.46 and narrows back from 0.78 to 0.94, so each loop
        // begins and ends in the narrow layout.
        val shift = part(0.30f, 0.46f) * (1f - part(0.78f, 0.94f))
        round(c, 16f * u, 14f * u, mix(94f, 144f, shift) * u, 68f * u, 3.5f * u, glassStrong)
        outline(c, 16f * u, 14f * u, mix(94f, 144f, shift) * u, 68f * u, 3.5f * u, alpha(Palette.accent, 0.4f + 0.6f * shift), 0.45f * u)
        // The play triangle follows the card's horizontal center, moving from (16 + 94) / 2 = 55
        // to (16 + 144) / 2 = 80.
        val play = mix(55f, 80f, shift) * u
        path.rewind()
        path.moveTo(play - 4f * u, 35f * u)
        path.lineTo(play + 5f * u, 41f * u)
        path.lineTo(play - 4f * u, 47f * u)
        path.close()
        fill.color = Palette.text
        c.drawPath(path, fill)
        val sides = 1f - shift
        // The side tiles are skipped when nearly invisible, and the clip to the screen cuts them
        // off as they slide up to 52u right.
        if (sides > 0.02f) {
            val slide = shift * 52f * u
            c.save()
            c.clipRect(sx1, sy1, sx2, sy2)
            round(c, 98f * u + slide, 14f * u, 144f * u + slide, 39f * u, 3.5f * u, alpha(glass, sides))
            round(c, 98f * u + slide, 43f * u, 144f * u + slide, 68f * u, 3.5f * u, alpha(glass, sides))
            c.restore()
        }
        // Bottom bar with its buttons; the middle one is highlighted.
        round(c, 16f * u, 72f * u, 144f * u, 83f * u, 4f * u, glass)
        repeat(2) { round(c, (48f + it * 10f) * u, 74.5f * u, (54f + it * 10f) * u, 80.5f * u, 2f * u, glassStrong) }
        // The accent button from 71u to 89u sits between two buttons on the left and three on the
        // right.
        round(c, 71f * u, 73.5f * u, 89f * u, 81.5f * u, 3f * u, Palette.accent)
        repeat(3) { round(c, (96f + it * 10f) * u, 74.5f * u, (102f + it * 10f) * u, 80.5f * u, 2f * u, if (it == 0) Palette.accent2 else glassStrong) }
        // Both taps land on the first right-hand button, each starting shortly before the card
        // begins to widen (0.30) or to narrow (0.78).
        tap(c, 99f * u, 77.5f * u, u, part(0.20f, 0.36f))
        tap(c, 99f * u, 77.5f * u, u, part(0.68f, 0.84f))
    }

    /**
     * Linear blend, with k = 0 giving a and k = 1 giving b, so mix(10, 116, 0.5) = 63; a k outside
     * 0..1 extrapolates.
     */
    private fun mix(a: Float, b: Float, k: Float) = a + (b - a) * k
}
