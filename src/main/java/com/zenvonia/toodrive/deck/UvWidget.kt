/*
 * Shows the current UV index and a bar chart of the hourly forecast. load() checks coarse-location
 * permission, picks the newest last-known fix from the enabled providers, and fetches the
 * Open-Meteo forecast on a background thread. Results and errors are posted back to the main
 * thread, which updates now, hours and message and calls invalidate. While message is non-null,
 * onDraw draws only that text. Attaching registers with WidgetHub and loads; detaching unregisters
 * and cancels the pending 30-minute refresh.
 */
package com.zenvonia.toodrive.deck

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.widgets.WidgetHub
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread
import kotlin.math.max
import kotlin.math.roundToInt
import org.json.JSONObject

/** Current UV index plus a 12-hour bar trend, fetched for the last known location. */
class UvWidget(context: Context) : View(context), WidgetHub.Listener {
    /**
     * Both the periodic refresh and the fetch results run through this handler, so the fields
     * onDraw reads are only written on the main thread.
     */
    private val main = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bar = RectF()
    private var now = 0f
    private var hours = emptyList<Float>()
    /**
     * A non-null message replaces the whole display; it starts as loading text and is cleared only
     * by a successful fetch.
     */
    private var message: String? = tr("Yuklanmoqda…")
    /**
     * Set on every load() from the permission check; it decides whether a click opens the
     * permission activity or reloads.
     */
    private var needsPermission = false
    private val refresh = Runnable { load() }

    init {
        background = roundRect(Color.BLACK, dp(context, 12f))
        setOnClickListener {
            if (needsPermission) {
                // Ask for location access in a separate activity.
                context.startActivity(
                    Intent(context, LocationPermissionActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            } else load()
        }
    }

    override fun onAttachedToWindow() { super.onAttachedToWindow(); WidgetHub.addListener(this); load() }
    override fun onDetachedFromWindow() { WidgetHub.removeListener(this); main.removeCallbacks(refresh); super.onDetachedFromWindow() }

    /**
     * The WidgetHub callback is used only to retry while permission is missing.
     */
    override fun onWidgetsChanged() {
        // Retry while waiting for location access.
        if (needsPermission) load()
    }

    private fun load() {
        // Removing before posting keeps exactly one pending refresh, so repeated clicks do not
        // stack timers. Scheduling before the early returns means a missing permission or location
        // is also retried after 30 minutes.
        main.removeCallbacks(refresh)
        main.postDelayed(refresh, 30 * 60 * 1000L)
        val granted = context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED
        needsPermission = !granted
        if (!granted) { show(tr("Joylashuvga ruxsat bering\n(bosing — telefonda so'raladi)")); return }
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Providers that throw are skipped, and the fix with the latest time wins.
        val loc = lm.getProviders(true)
            .mapNotNull { p -> try { lm.getLastKnownLocation(p) } catch (e: Exception) { null } }
            .maxByOrNull { it.time }
        if (loc == null) { show(tr("Joylashuv hali aniqlanmagan")); return }
        // Rounds to two decimals, for example 41.31127 becomes 4131 and then 41.31.
        val lat = (loc.latitude * 100).roundToInt() / 100.0   // ~1 km
        val lon = (loc.longitude * 100).roundToInt() / 100.0
        thread(name = "uv") {
            try {
                val url = URL(System.getProperty("toodrive.weather.api", "https://api.open-meteo.com/v1/forecast") + "?latitude=$lat&longitude=$lon&current=uv_index&hourly=uv_index&forecast_hours=12&timezone=auto")
                // Both timeouts are 10 seconds; any network or JSON failure lands in the catch
                // below.
                val body = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 10_000; readTimeout = 10_000
                }.inputStream.bufferedReader().use { it.readText() }
                val root = JSONObject(body)
                val cur = root.getJSONObject("current").getDouble("uv_index").toFloat()
                val arr = root.getJSONObject("hourly").getJSONArray("uv_index")
                // Missing or non-numeric hourly entries count as 0.
                val vals = (0 until arr.length()).map { arr.optDouble(it, 0.0).toFloat() }
                main.post { now = cur; hours = vals; message = null; invalidate() }
            } catch (_: Exception) {
                // Show a retry hint instead of staying on the loading text.
                main.post { show(tr("UV ma'lumotini yuklab bo'lmadi\n(qayta urinish uchun bosing)")) }
            }
        }
    }

    private fun show(text: String) { message = text; invalidate() }

    /**
     * The bands are under 3, under 6, under 8, under 11, and 11 or more; color() uses the same
     * thresholds, so each label matches its colour.
     */
    private fun level(uv: Float) = when {
        uv < 3 -> tr("Past"); uv < 6 -> tr("O'rtacha"); uv < 8 -> tr("Yuqori")
        uv < 11 -> tr("Juda yuqori"); else -> tr("Xavfli")
    }

    private fun color(uv: Float): Int = when {
        uv < 3 -> Color.parseColor("#34D399")
        uv < 6 -> Color.parseColor("#FBBF24")
        uv < 8 -> Color.parseColor("#FB923C")
        uv < 11 -> Color.parseColor("#EF4444")
        else -> Color.parseColor("#A855F7")
    }

    override fun onDraw(canvas: Canvas) {
        fun sp(v: Float) = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)
        val density = resources.displayMetrics.density
        val w = width.toFloat(); val h = height.toFloat()
        paint.style = Paint.Style.FILL
        message?.let {
            paint.color = Palette.textDim; paint.textAlign = Paint.Align.CENTER
            paint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
            paint.textSize = sp(16f)
            // Lines are centred around h/2; with two lines the offsets are -0.5 and +0.5 times 1.3
            // × the text size.
            it.split('\n').forEachIndexed { i, line ->
                canvas.drawText(line, w / 2, h / 2 + (i - (it.split('\n').size - 1) / 2f) * paint.textSize * 1.3f, paint)
            }
            // Returning here skips the header and the chart entirely.
            return
        }
        val pad = 16f * density
        paint.textAlign = Paint.Align.LEFT
        paint.color = Palette.text
        paint.typeface = Typeface.create("sans-serif", Typeface.BOLD)
        paint.textSize = sp(26f)
        val top = pad + paint.textSize * 0.82f
        canvas.drawText("UV", pad, top, paint)
        var x = pad + paint.measureText("UV") + 8f * density
        paint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        paint.textSize = sp(18f)
        val nowTxt = now.roundToInt().toString()
        canvas.drawText(nowTxt, x, top, paint); x += paint.measureText(nowTxt) + 8f * density
        paint.color = color(now)
        // The level label is drawn only if it fits before the right padding; otherwise it is left
        // out.
        if (x + paint.measureText(level(now)) <= w - pad) canvas.drawText(level(now), x, top, paint)

        if (hours.isEmpty()) return
        val barTop = pad + sp(40f)
        val barBottom = h - pad
        val barH = barBottom - barTop
        // The chart is skipped when the space below the header is shorter than 12 × density.
        if (barH < 12f * density) return
        // The scale is at least 8, so a low-UV day does not fill every bar: with a peak of 5, a
        // reading of 4 gives 4/8 = 0.5, and 0.5 × 0.88 + 0.12 = 0.56 of barH.
        val scale = max(hours.max(), 8f)
        val slot = (w - 2 * pad) / hours.size
        hours.forEachIndexed { i, uv ->
            val cx = pad + i * slot
            // Each bar takes the middle 68% of its slot, and its grey track spans the full chart
            // height.
            bar.set(cx + slot * 0.16f, barTop, cx + slot * 0.84f, barBottom)
            paint.color = Color.parseColor("#1FFFFFFF")
            canvas.drawRoundRect(bar, slot * 0.3f, slot * 0.3f, paint)
            // Readings of 0.05 or less show only the track; others get at least 12% of the height
            // so small values stay visible.
            if (uv > 0.05f) {
                bar.top = barBottom - ((uv / scale).coerceAtMost(1f) * 0.88f + 0.12f) * barH
                paint.color = color(uv)
                canvas.drawRoundRect(bar, slot * 0.3f, slot * 0.3f, paint)
            }
        }
    }
}
