/*
 * Checks that the weather widget draws the temperature the local weather server computes for a
 * fixed place and hour. It grants coarse location, gives the GPS provider a last known fix, and
 * shows the widget in a bare activity. It then polls: it runs main-looper tasks, lays out and
 * draws the widget onto a fresh canvas, and reads back the drawn text until the expected label
 * appears.
 */
package com.zenvonia.toodrive.deck

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.view.View
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.WeatherServer
import kotlin.math.roundToInt

@RunWith(RobolectricTestRunner::class)
class WeatherWidgetTest {
    /**
     * The hour is pinned to 15, so the expected value does not depend on the wall clock; building
     * the server also points the "toodrive.weather.api" property at it.
     */
    private val server = WeatherServer { 15 }

    @After
    fun stop() = server.close()

    @Test
    fun weatherWidgetShowsWhatTheServerComputedForThePlace() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        shadowOf(activity.application).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
        val lm = activity.getSystemService(LocationManager::class.java)
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 41.31127; longitude = 69.27962; time = System.currentTimeMillis()
        })
        val widget = WeatherWidget(activity)
        activity.setContentView(widget)
        // At hour 15 the sine term is 6, so 30 − 0.5·41.31 + 6 = 15.345, stored as 15.3, rounded
        // to 15, giving "15°".
        val expected = "${WeatherServer.temperature(41.31, 15).roundToInt()}°"
        val spec = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        var drawn = emptyList<String>()
        // This is a bounded wait of about 200 × 20 ms; once the label is seen, the remaining
        // rounds do nothing.
        repeat(200) {
            if (expected !in drawn) {
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idle()
                widget.measure(spec, spec); widget.layout(0, 0, 600, 600)
                val canvas = Canvas(Bitmap.createBitmap(600, 600, Bitmap.Config.ARGB_8888))
                widget.draw(canvas)
                val shadow = shadowOf(canvas)
                // Only the latest draw's text events are kept, so stale text from earlier frames
                // cannot satisfy the check.
                drawn = (0 until shadow.textHistoryCount).map { shadow.getDrawnTextEvent(it).text.toString() }
            }
        }
        assertTrue("$expected in $drawn", expected in drawn)
    }
}
