package com.zenvonia.toodrive.car

import android.app.Presentation
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.os.Bundle
import android.util.Log
import android.view.Display
import android.view.View
import android.view.ViewGroup
import androidx.car.app.CarContext
import androidx.car.app.SurfaceCallback
import androidx.car.app.SurfaceContainer
import com.zenvonia.toodrive.license.CarGate
import com.zenvonia.toodrive.license.License

/**
 * Hosts a CarGate view on the host-provided surface through a VirtualDisplay and a Presentation,
 * and forwards the host's clicks, scrolls, pinches and flings to it. License sees the car as
 * visible only while started and hasSurface are both true, updated from the setter and the surface
 * callbacks. The display is rebuilt only when size or dpi change, and the deck only when dpi
 * changes, so a returning surface of the same geometry reuses both. release tears everything down.
 */
internal class DeckSurface(private val carContext: CarContext) : SurfaceCallback {
    private var deck: CarGate? = null
    private var display: VirtualDisplay? = null
    private var presentation: Presentation? = null
    private var deckDpi = 0
    private var width = 0
    private var height = 0
    private var stable: Rect? = null
    /**
     * For example, started=true with no surface reports not visible; the next surface arrival then
     * reports visible.
     */
    var started = false
        set(value) {
            field = value
            License.onCarVisible(value && hasSurface)
        }
    private var hasSurface = false

    override fun onSurfaceAvailable(container: SurfaceContainer) {
        val surface = container.surface ?: return
        Log.i(TAG, "surface ${container.width}x${container.height} @${container.dpi}dpi")
        hasSurface = true
        License.onCarVisible(started)
        // For example, 800x480@160 again just reattaches; 1024x600@160 rebuilds the display but
        // keeps the deck; 800x480@240 rebuilds both.
        val needsDisplay = display == null || container.width != width ||
            container.height != height || container.dpi != deckDpi
        if (!needsDisplay) {
            // same geometry: keep the display and just attach the new surface
            display?.setSurface(surface)
            return
        }
        tearDownDisplay()
        // The deck's resources are tied to the density of its context, so only a dpi change
        // replaces it.
        if (deck != null && container.dpi != deckDpi) { deck?.destroy(); deck = null }
        width = container.width; height = container.height; deckDpi = container.dpi
        val view = deck ?: CarGate(densityContext(container.dpi)).also { deck = it }
        // Runs after width and height are set, since applyInsets does nothing until both are
        // nonzero.
        applyInsets()
        val dm = carContext.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager
        val vd = dm.createVirtualDisplay(
            "TooDrive", width, height, deckDpi, surface,
            DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY
        )
        display = vd
        // A failure to show the presentation is only logged, so the car session goes on.
        try {
            presentation = DeckPresentation(carContext, vd.display, view).also { it.show() }
        } catch (e: RuntimeException) {
            Log.e(TAG, "could not show the deck on the car surface", e)
        }
    }

    override fun onSurfaceDestroyed(container: SurfaceContainer) {
        hasSurface = false
        License.onCarVisible(false)
        // detach the surface, keep the display + deck alive
        display?.setSurface(null)
    }

    override fun onStableAreaChanged(stableArea: Rect) {
        // Copied so that later changes to the passed Rect don't alter the stored area.
        stable = Rect(stableArea)
        applyInsets()
    }

    override fun onClick(x: Float, y: Float) { deck?.tap(x, y) }
    override fun onScroll(distanceX: Float, distanceY: Float) { deck?.scrollBy(distanceX, distanceY) }
    override fun onScale(focusX: Float, focusY: Float, scaleFactor: Float) {
        deck?.pinch(focusX, focusY, scaleFactor)
    }
    override fun onFling(velocityX: Float, velocityY: Float) { deck?.fling(velocityX, velocityY) }

    fun cycle() { deck?.cycle() }

    fun release() {
        tearDownDisplay()
        deck?.destroy()
        deck = null
    }

    /**
     * Converts the stable rect to per-side insets: with width 800 and a stable right edge of 760
     * the right inset is 40, and negative values become 0. Without a stable area or geometry it
     * does nothing and waits for the next call.
     */
    private fun applyInsets() {
        val sa = stable ?: return
        if (width == 0 || height == 0) return
        deck?.setSafeInsets(
            sa.left.coerceAtLeast(0), sa.top.coerceAtLeast(0),
            (width - sa.right).coerceAtLeast(0), (height - sa.bottom).coerceAtLeast(0)
        )
    }

    /**
     * Dismisses the presentation and detaches the deck from its parent, so the same deck can be
     * set into the next presentation.
     */
    private fun tearDownDisplay() {
        presentation?.takeIf { it.isShowing }?.dismiss()
        presentation = null
        (deck?.parent as? ViewGroup)?.removeView(deck)
        display?.release()
        display = null
    }

    // configuration context using the density the car reported
    private fun densityContext(dpi: Int): Context {
        val cfg = Configuration(carContext.resources.configuration).apply { densityDpi = dpi }
        return carContext.createConfigurationContext(cfg)
    }

    private class DeckPresentation(
        outerContext: Context, display: Display, private val content: View,
    ) : Presentation(outerContext, display) {
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            window?.setBackgroundDrawable(ColorDrawable(Color.BLACK))
            (content.parent as? ViewGroup)?.removeView(content)
            setContentView(content)
        }
    }

    private companion object {
        const val TAG = "TooDrive"
    }
}
