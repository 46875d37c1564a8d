/*
 * The app's start on the phone. It loads License and Lang and shows a DeckView full screen, which
 * starts the shell helper and opens the guide or the licence screen as it decides, with the
 * window's insets kept clear. Prefs.landscape decides the orientation, also when it changes while
 * running. Back goes to the phone app in the main tile, when it shows one. With EXTRA_PREVIEW
 * ("WxH@dpi") it runs the headless car preview instead, on demo car data and sample notes, with
 * EXTRA_TAPS as its script. EXTRA_DEBUG goes to License.debug, which only a debuggable build honours.
 */
package com.zenvonia.toodrive

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.WindowInsets
import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.car.CarPreview
import com.zenvonia.toodrive.deck.DeckView
import com.zenvonia.toodrive.deck.Prefs
import com.zenvonia.toodrive.lang.Lang
import com.zenvonia.toodrive.license.License
import com.zenvonia.toodrive.notify.Note
import com.zenvonia.toodrive.notify.NotifyStore

class MainActivity : Activity() {
    private var deck: DeckView? = null
    private var preview: CarPreview? = null
    private val orientation: () -> Unit = { applyOrientation() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        License.load(this)
        Lang.load(this)
        intent.getStringExtra(EXTRA_DEBUG)?.let(License::debug)
        applyOrientation()
        Prefs.addListener(orientation)
        val spec = intent.getStringExtra(EXTRA_PREVIEW)
        if (spec != null) {
            CarData.demo()
            val now = System.currentTimeMillis()
            val sample = listOf(
                Note("demo:1", "org.telegram.messenger", "Telegram", "Aziza", "Yo'ldamisan? Soat 7 da kutaman.", now - 60_000, null),
                Note("demo:2", "com.whatsapp", "WhatsApp", "Jamshid", "Manzilni yubordim.", now - 300_000, null),
            )
            NotifyStore.stage(sample, sample.first())
            preview = CarPreview(this).also { it.start(spec, intent.getStringExtra(EXTRA_TAPS)) }
            return
        }
        val view = DeckView(this)
        view.setOnApplyWindowInsetsListener { v, insets ->
            val bars = insets.getInsets(WindowInsets.Type.systemBars() or WindowInsets.Type.displayCutout())
            (v as DeckView).setSafeInsets(bars.left, bars.top, bars.right, bars.bottom)
            insets
        }
        setContentView(view)
        deck = view
    }

    private fun applyOrientation() {
        requestedOrientation = if (Prefs.landscape(this)) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    @Suppress("OVERRIDE_DEPRECATION", "DEPRECATION")
    override fun onBackPressed() {
        if (deck?.back() != true) super.onBackPressed()
    }

    override fun onDestroy() {
        Prefs.removeListener(orientation)
        preview?.stop()
        deck?.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_PREVIEW = "preview"
        const val EXTRA_TAPS = "taps"
        const val EXTRA_DEBUG = "debug"
    }
}
