/*
 * Drives a headless run of the car deck. start parses a "WxH@dpi" spec and builds the reader,
 * virtual display, density-adjusted context and Presentation. It then marks the car as connected
 * and visible to License and queues every scripted step and snapshot on one main-thread Handler.
 * stop cancels whatever is still queued, then releases presentation, deck, display and reader in
 * that order.
 */
package com.zenvonia.toodrive.car

import android.app.Activity
import android.app.Presentation
import android.content.Context
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.PixelFormat
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.ImageReader
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.zenvonia.toodrive.license.CarGate
import com.zenvonia.toodrive.license.License
import java.io.File

// Renders CarGate onto a VirtualDisplay backed by an ImageReader and saves PNG snapshots
// to the app's external files dir, replaying scripted taps/scrolls in between.
internal class CarPreview(private val activity: Activity) {
    /**
     * Main-looper handler, so queued taps, scrolls and captures all run on the UI thread that owns
     * the view.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var reader: ImageReader? = null
    private var display: VirtualDisplay? = null
    private var deck: CarGate? = null
    private var presentation: Presentation? = null

    fun start(spec: String, tap: String?) {
        // A spec that doesn't match, such as "1280x720", returns before anything is created;
        // "1280x720@160" gives w=1280, h=720, dpi=160.
        val m = Regex("(\\d+)x(\\d+)@(\\d+)").matchEntire(spec) ?: return
        val (w, h, dpi) = m.destructured.toList().map { it.toInt() }
        // Two buffers are enough because capture closes each image it takes.
        val r = ImageReader.newInstance(w, h, PixelFormat.RGBA_8888, 2).also { reader = it }
        val dm = activity.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val vd = dm.createVirtualDisplay(
            "TooDrivePreview", w, h, dpi, r.surface,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
        )
        display = vd
        License.onCarConnected()
        License.onCarVisible(true) // headless preview: treat the car display as visible
        // The deck gets a context whose density is the spec's dpi, so its dp sizes match the
        // virtual display.
        val cfg = Configuration(activity.resources.configuration).apply { densityDpi = dpi }
        val ctx = activity.createConfigurationContext(cfg)
        val view = CarGate(ctx).also { deck = it }
        presentation = object : Presentation(activity, vd.display) {
            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)
                setContentView(view)
            }
        }.also { it.show() }
        // Each ';'-separated entry is "x,y" (tap) or "s:dx,dy" (scroll), 3 s apart,
        // each followed by a snapshot.
        val taps = tap.orEmpty().split(';').filter { it.isNotBlank() }
        taps.forEachIndexed { i, t ->
            val base = 7_500L + i * 3000L
            val xs = t.removePrefix("s:").split(',').mapNotNull { it.toFloatOrNull() }
            if (xs.size != 2) return@forEachIndexed
            if (t.startsWith("s:")) {
                // scroll in ten small steps, 16 ms apart
                for (k in 0 until 10) {
                    // For example, "s:0,300" scrolls 30 px every 16 ms and finishes 144 ms after
                    // base.
                    handler.postDelayed({ view.scrollBy(xs[0] / 10f, xs[1] / 10f) }, base + k * 16)
                }
            } else {
                handler.postDelayed({ view.tap(xs[0], xs[1]) }, base)
            }
            handler.postDelayed({ capture("preview${i + 2}.png") }, base + 2_500)
        }
        // The first snapshot, at 7 s, comes before any scripted step, which starts at 7.5 s.
        handler.postDelayed({ capture("preview1.png") }, 7_000)
    }

    fun stop() {
        // Cleared first so that no pending capture touches the reader after it is closed.
        handler.removeCallbacksAndMessages(null)
        License.onCarDisconnected()
        presentation?.dismiss()
        deck?.destroy()
        display?.release()
        reader?.close()
    }

    private fun capture(name: String) {
        // acquireLatestImage yields null when no new frame has arrived, and the snapshot is then
        // skipped.
        val img = reader?.acquireLatestImage() ?: run {
            Log.w(TAG, "preview: no frame yet for $name"); return
        }
        try {
            val plane = img.planes[0]
            // Rows can be padded: a rowStride of 5184 with pixelStride 4 gives a 1296-px-wide
            // bitmap, which is then cropped to img.width.
            val bmp = Bitmap.createBitmap(
                plane.rowStride / plane.pixelStride, img.height, Bitmap.Config.ARGB_8888
            )
            bmp.copyPixelsFromBuffer(plane.buffer)
            val cropped = Bitmap.createBitmap(bmp, 0, 0, img.width, img.height)
            val out = File(activity.getExternalFilesDir(null), name)
            out.outputStream().use {
                cropped.compress(Bitmap.CompressFormat.PNG, 100, it)
            }
            Log.i(TAG, "preview saved: $out")
        } finally {
            // Returns the buffer to the reader; otherwise later captures would fail once both
            // buffers are held.
            img.close()
        }
    }

    private companion object {
        const val TAG = "TooDrive"
    }
}
