/*
 * One viewport of the deck: a rounded card whose content follows its spec (Home, the cockpit
 * horizon, notifications, the launcher, settings, a website or a phone app). A web tile whose app
 * is installed opens the app itself in an AppWindow while the shell helper is connected; asApp
 * keeps the mode the tile was built in, so DeckView rebuilds it when wantsApp() changes.
 */
package com.zenvonia.toodrive.deck

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.ScrollView
import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.notify.Note
import com.zenvonia.toodrive.shell.ShellLink

@SuppressLint("ViewConstructor", "SetJavaScriptEnabled")
class TileView(context: Context, val spec: TileSpec, private val host: Host) : FrameLayout(context) {

    /** What a tile's content may ask of the deck. */
    interface Host {
        fun showMessage(title: String, text: String)
        fun replyTo(note: Note)
        fun openHome()
        fun openWeb(shortcut: WebShortcut)
        fun launchApp(packageName: String, label: String)
        fun toggleZoom()
        fun enterFullscreen(view: View, onExit: () -> Unit)
        fun openGuide()
        fun openLicense()
        fun exitFullscreen()
    }

    val icon: Drawable
    val tintIcon: Boolean

    /** The count shown on the tile's dock entry; onBadge hears each change. */
    var badge = 0
        private set
    var onBadge: ((Int) -> Unit)? = null

    var webView: WebView? = null
        private set

    /** Whether this tile was built as a phone-app window. */
    val asApp = wantsApp()

    private var appWindow: AppWindow? = null
    private var scroller: ScrollView? = null

    var main = false

    /** A tile off screen pauses its web page; an app window starts once its tile is shown. */
    var shown = false
        set(value) {
            if (field == value) return
            field = value
            if (value) { appWindow?.setActive(true); webView?.onResume() } else webView?.onPause()
        }

    init {
        iconFor(context, spec).let { (drawable, tint) -> icon = drawable; tintIcon = tint }
        val radius = dp(context, 24f)
        background = roundRect(Palette.card, radius)
        clipRound(this, radius)
        content()?.let { addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)) }
    }

    private fun content(): View? = when (val s = spec) {
        is HomeTileSpec -> HomeView(context, host)
        is ClockTileSpec -> HorizonView(context)
        is NotificationsTileSpec -> NotificationsPanel(context, host::replyTo) { count ->
            badge = count
            onBadge?.invoke(count)
        }.also { scroller = it.scroll }
        is LauncherTileSpec -> LauncherPanel(context, DeckConfig.webShortcuts(), host::openWeb, host::launchApp)
            .also { scroller = it.scroll }
        is ManageTileSpec -> ManagePanel(context, host).also { scroller = it.scroll }
        is WebTileSpec -> if (asApp) AppWindow(context, s.appPackage!!).also { appWindow = it } else web(s.url)
        is AppTileSpec -> AppWindow(context, s.appPackage).also { appWindow = it }
        else -> null
    }

    private fun web(url: String) = WebView(context).apply {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        webViewClient = WebViewClient()
        setBackgroundColor(Palette.bgBottom)
        loadUrl(url)
        webView = this
    }

    /** Whether this tile should show a phone app now. */
    fun wantsApp(): Boolean = when (val s = spec) {
        is AppTileSpec -> true
        is WebTileSpec -> s.appPackage != null && ShellLink.connected && appIconOrNull(context, s.appPackage) != null
        else -> false
    }

    fun fling(vx: Float, vy: Float) {
        scroller?.fling(vy.toInt())
        webView?.flingScroll(vx.toInt(), vy.toInt())
    }

    /** Sends Back to the phone app this tile shows; false when it shows none. */
    fun back(): Boolean {
        val window = appWindow ?: return false
        window.back()
        return true
    }

    fun destroy() {
        webView?.destroy()
        webView = null
        removeAllViews()
    }

    companion object {
        /** The dock and settings icon of a spec, and whether it is a glyph to tint. */
        fun iconFor(context: Context, spec: TileSpec): Pair<Drawable, Boolean> {
            val glyph = when (spec) {
                is HomeTileSpec -> R.drawable.ic_home
                is ClockTileSpec -> R.drawable.ic_clock
                is NotificationsTileSpec -> R.drawable.ic_bell
                is ManageTileSpec -> R.drawable.ic_settings
                is WebTileSpec -> appIconOrNull(context, spec.appPackage)?.let { return it to false } ?: R.drawable.ic_globe
                is AppTileSpec -> appIconOrNull(context, spec.appPackage)?.let { return it to false } ?: R.drawable.ic_apps
                else -> R.drawable.ic_apps
            }
            return context.getDrawable(glyph)!! to true
        }
    }
}
