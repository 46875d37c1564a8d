/*
 * A custom View that shows the current temperature, weather condition and place name, with a bar
 * chart of the next 12 hourly temperatures below them. load() checks coarse-location permission,
 * takes the newest last-known fix, fetches Open-Meteo JSON on a background thread and posts the
 * parsed values to the main thread, which sets the fields and starts the entrance animation.
 * onDraw shows only centred text while message is non-null and draws the readings and chart
 * otherwise. Attaching triggers a load and each load schedules the next one 30 minutes later;
 * detaching cancels it. A tap opens the permission screen when permission is missing and reloads
 * otherwise.
 */
package com.zenvonia.toodrive.deck

import android.Manifest
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.location.Geocoder
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.animation.DecelerateInterpolator
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.widgets.WidgetHub
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.math.roundToInt
import org.json.JSONObject

/**
 * Ob-havo vidjeti. Open-Meteo:
 * 1) joy yaqinidagi joriy harorat va holat; turar joy nomi (Geocoder).
 * 2) kelgusi 12 soatlik harorat grafigi.
 */
class WeatherWidget(context: Context) : View(context), WidgetHub.Listener {

    private val main = Handler(Looper.getMainLooper())
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val bar = RectF()

    /**
     * While non-null, this text replaces the whole drawing; only a successful fetch sets it to
     * null.
     */
    private var message: String? = tr("Yuklanmoqda…")
    private var needsPermission = false
    private var now = 0f
    private var condition = ""
    private var place = ""
    private var hours: List<Float> = emptyList()
    /**
     * Kept as a single instance so removeCallbacks can cancel exactly the refresh posted earlier.
     */
    private val refresh = Runnable { load() }

    // kirish animatsiyasi: ustunlar pastdan o'sib,
    // ketma-ket paydo bo'ladi
    private var rise = 1f
    /**
     * Drives rise from 0 to 1 over 900 ms; onDraw turns rise into each bar's visible fraction.
     */
    private val rising = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 900
        interpolator = DecelerateInterpolator(1.6f)
        addUpdateListener { rise = it.animatedValue as Float; invalidate() }
    }

    init {
        background = widgetBackground(context)
        setOnClickListener {
            if (needsPermission) {
                // ruxsat so'rovi alohida activityda
                context.startActivity(
                    Intent(context, LocationPermissionActivity::class.java)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } else load()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        WidgetHub.addListener(this)
        load()
    }

    override fun onDetachedFromWindow() {
        WidgetHub.removeListener(this)
        main.removeCallbacks(refresh)
        super.onDetachedFromWindow()
    }

    // ruxsat berilsa — o'zi yuklaydi
    override fun onWidgetsChanged() {
        // Reloads only while permission is missing, so a granted permission is picked up without a
        // tap.
        if (needsPermission) load()
    }

    private fun load() {
        // Clearing first leaves at most one pending refresh, whichever path called load.
        main.removeCallbacks(refresh)
        // Scheduled before the permission and location checks, so failed attempts also retry after
        // 30 minutes.
        main.postDelayed(refresh, 30 * 60_000L) // 30 daqiqada yangilanadi
        val granted = context.checkSelfPermission(
            Manifest.permission.ACCESS_COARSE_LOCATION) ==
            PackageManager.PERMISSION_GRANTED
        needsPermission = !granted
        if (!granted) {
            show(tr("Joylashuvga ruxsat bering\n(bosing — telefonda so'raladi)"))
            return
        }
        val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // eng yangi fix'li provayder
        val loc = lm.getProviders(true)
            .mapNotNull { runCatching { lm.getLastKnownLocation(it) }.getOrNull() }
            .maxByOrNull { it.time }
        if (loc == null) {
            show(tr("Joylashuv hali aniqlanmagan")); return
        }
        // Rounds to two decimals, e.g. 41.31127 × 100 = 4131.127, rounded to 4131, then 41.31.
        val lat = (loc.latitude * 100).roundToInt() / 100.0
        val lon = (loc.longitude * 100).roundToInt() / 100.0
        // The network and Geocoder calls block, so they run on a separate thread; any connection
        // or JSON parsing exception goes to onFailure.
        thread(name = "weather") {
            runCatching {
                val url = URL(
                    System.getProperty("toodrive.weather.api", "https://api.open-meteo.com/v1/forecast") + "?latitude=$lat&longitude=$lon" +
                        "&current=temperature_2m,weather_code" +
                        "&hourly=temperature_2m&forecast_hours=12&timezone=auto")
                val conn = (url.openConnection() as HttpURLConnection).apply {
                    connectTimeout = 10000; readTimeout = 10000
                }
                val json = JSONObject(conn.inputStream.bufferedReader().use { it.readText() })
                val current = json.getJSONObject("current")
                val hourlyJson = json.getJSONObject("hourly").getJSONArray("temperature_2m")
                val hourList = (0 until hourlyJson.length())
                    .map { hourlyJson.getDouble(it).toFloat() }
                var placeName: String? = null
                // Geocoder errors are caught on their own so that a failed lookup leaves the place
                // empty instead of failing the forecast; locality falls back to adminArea.
                runCatching {
                    val address = Geocoder(context, Locale.getDefault())
                        .getFromLocation(lat, lon, 1)?.firstOrNull()
                    placeName = address?.locality ?: address?.adminArea
                }
                // The fields that onDraw reads are written only on the main thread.
                main.post {
                    now = current.getDouble("temperature_2m").toFloat()
                    condition = describe(current.getInt("weather_code"))
                    place = placeName.orEmpty()
                    hours = hourList
                    message = null
                    rising.start()
                }
            }.onFailure {
                main.post { show(tr("Ob-havoni yuklab bo'lmadi\n(qayta urinish uchun bosing)")) }
            }
        }
    }

    private fun show(text: String) { message = text; invalidate() }

    /**
     * Maps WMO weather codes to labels; codes not listed give an empty string, leaving the
     * condition line blank.
     */
    private fun describe(code: Int) = when (code) {
        0 -> tr("Ochiq")
        1, 2 -> tr("Biroz bulutli")
        3 -> tr("Bulutli")
        45, 48 -> tr("Tuman")
        in 51..57 -> tr("Mayda yomg'ir")
        in 61..67 -> tr("Yomg'ir")
        in 71..77 -> tr("Qor")
        in 80..82 -> tr("Jala")
        85, 86 -> tr("Qor bo'roni")
        in 95..99 -> tr("Momaqaldiroq")
        else -> ""
    }

    override fun onDraw(canvas: Canvas) {
        val d = resources.displayMetrics.density
        val w = width.toFloat(); val h = height.toFloat()
        paint.style = Paint.Style.FILL
        paint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)

        val msg = message
        if (msg != null) {
            paint.color = Palette.textDim
            paint.textAlign = Paint.Align.CENTER
            paint.textSize = sp(16f)
            val lines = msg.split('\n')
            lines.forEachIndexed { i, line ->
                val y = h / 2f + (i - (lines.size - 1) / 2f) * paint.textSize * 1.3f
                canvas.drawText(line, w / 2f, y, paint)
            }
            return
        }
        val pad = 16f * d
        // chap: harorat + holat + joy
        paint.textAlign = Paint.Align.LEFT
        paint.color = Palette.text
        paint.typeface = Typeface.create("sans-serif-light", Typeface.NORMAL)
        paint.textSize = sp(40f)
        canvas.drawText("${now.roundToInt()}°", pad, pad + paint.textSize * 0.85f, paint)
        // Place and condition start right of the drawn temperature, after a 12 dp gap.
        val tempRight = pad + paint.measureText("${now.roundToInt()}°") + 12f * d
        paint.typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)
        paint.textSize = sp(16f)
        val maxText = w - tempRight - pad // chiziq chegarasi gorizontal sig'im uchun
        drawFitted(canvas, place, tempRight, pad + sp(18f), maxText, paint, sp(11f))
        paint.color = Palette.textDim
        paint.typeface = Typeface.create("sans-serif", Typeface.NORMAL)
        drawFitted(canvas, condition, tempRight, pad + sp(38f), maxText, paint, sp(11f))
        // pastki: 12 soatlik grafik
        if (hours.isNotEmpty()) {
            val chartTop = pad + sp(52f)
            val chartBottom = h - pad
            val chartH = chartBottom - chartTop
            // The chart is skipped when less than 12 dp of height remains under the text.
            if (chartH >= 12f * d) {
                val minT = hours.min(); val maxT = hours.max()
                // A span of at least 1 degree prevents division by zero; if every hour is 20°,
                // each fraction is 0 and every bar is drawn at 25% height.
                val span = (maxT - minT).coerceAtLeast(1f)
                val barW = (w - pad * 2) / hours.size
                hours.forEachIndexed { i, t ->
                    val hFrac = 0.25f + 0.75f * ((t - minT) / span)
                    // Staggered growth: bar i grows while rise × (n + 4) goes from i to i + 4;
                    // with 12 hours, bar 0 is full at rise 0.25, and bar 11 starts at 11/16 and is
                    // full at 15/16.
                    val barH = chartH * hFrac * ((rise * (hours.size + 4) - i) / 4f)
                        .coerceIn(0f, 1f)
                    // Each bar fills the middle 64% of its slot, with an 18% margin on each side.
                    val left = pad + i * barW + barW * 0.18f
                    bar.set(left, chartBottom - barH,
                        left + barW * 0.64f, chartBottom)
                    // The colour runs from rgb(61, 214, 255) for the coldest hour to rgb(255, 150,
                    // 70) for the hottest.
                    paint.color = Color.rgb(
                        (61 + 194 * ((t - minT) / span)).toInt(),
                        (214 - 64 * ((t - minT) / span)).toInt(),
                        (255 - 185 * ((t - minT) / span)).toInt())
                    canvas.drawRoundRect(bar, barW * 0.3f, barW * 0.3f, paint)
                }
            }
        }
    }

    /**
     * Converts an sp value to pixels using the current display metrics, so the user's font scale
     * is applied.
     */
    private fun sp(v: Float) = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, v, resources.displayMetrics)
}
