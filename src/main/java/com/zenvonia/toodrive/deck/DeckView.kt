/*
 * Runs a set of viewport tiles, a dock, a floating note banner and an optional fullscreen overlay
 * inside one view, and turns remote commands into synthetic touches. reconcile turns DeckStore
 * entries into tiles, with tiles[0] always the main one. arrange then works out the slot order and
 * how many slots to ask for, and plan gets rects for them from DeckLayout. onMeasure and onLayout
 * place the children, and onLayout reports back how many slots really fit. Promotion, zoom and
 * shell changes each redo arrange, syncState and requestLayout in that order. Every listener and
 * the battery receiver registered on attach is removed on detach; tap, scrollBy, fling and pinch
 * build MotionEvents and pass them through dispatchTouchEvent.
 */
package com.zenvonia.toodrive.deck

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.BatteryManager
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.transition.ChangeBounds
import android.transition.TransitionManager
import android.view.Display
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.animation.PathInterpolator
import com.zenvonia.toodrive.lang.Lang
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.license.License
import com.zenvonia.toodrive.license.LicenseView
import com.zenvonia.toodrive.notify.Note
import com.zenvonia.toodrive.notify.NotifyStore
import com.zenvonia.toodrive.shell.ShellLink
import com.zenvonia.toodrive.shell.ShellStarter

/** The tag of a view that a synthetic drag may start on (see scrollPoint). */
const val DRAG_HANDLE = "drag-handle"

/**
 * Several viewports live at once; the main one takes the largest slot (or the
 * whole tile area when zoomed) and the rest fill the remaining slots. A dock
 * offers every viewport; picking one promotes it to the main slot.
 *
 * Fullscreen content (guide, license) is laid over the whole view.
 */
class DeckView(context: Context) : ViewGroup(context),
    ShellLink.Listener, TileView.Host, NotifyStore.Listener, DeckStore.Listener {

    /**
     * When true, plan asks DeckLayout for a single slot so the main tile fills the tile area;
     * promote always clears it.
     */
    private var zoomed = false
    /**
     * Index 0 is always the main viewport, and promote, syncState and cycle rely on that; the
     * other tiles keep their relative order.
     */
    private val tiles = mutableListOf<TileView>()
    /**
     * The same tiles in DeckStore entry order, rebuilt by reconcile; dock positions, badges and
     * cycle index into this list, not into tiles.
     */
    private val dockOrder = mutableListOf<TileView>()
    /**
     * The dock reports a position in dockOrder; getOrNull ignores a position that is out of range.
     */
    private val dock = DockView(context) { index ->
        dockOrder.getOrNull(index)?.let { tile ->
            // Picking the main tile again zooms it instead of promoting it.
            if (tile === tiles.firstOrNull()) toggleZoom() else promote(tile)
        }
    }
    /**
     * Insets from setSafeInsets; plan, the banner and the guide padding all stay inside them.
     */
    private val safeArea = Rect()
    private val gap = context.dp(16f)
    private val dockSize = context.dp(84f)
    private val ambient = AmbientPainter()

    /**
     * Main-looper handler shared by the banner timeout, the delayed up of a tap and the drag-end
     * timer; destroy clears all of them at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val hideBanner = Runnable { dismissBanner() }
    // Floating banner for posted notifications and messages.
    private val banner = NotePopup(context, { handler.removeCallbacks(hideBanner) }, {
        dismissBanner()
    }, { dockOrder.firstOrNull { it.spec is NotificationsTileSpec }?.let(::promote) })

    // How many layout slots are currently shown.
    private var openCount = 1

    // Ids of the pinned deck entries.
    private var pinned: Set<String> = emptySet()

    // Tiles in layout order (main first) and how many slots the layout should offer.
    private var order: List<TileView> = emptyList()
    /**
     * Count of slots to request: 1 for the main tile plus the fan, or 0 with no tiles. openCount
     * can end up lower when the layout fits fewer rects.
     */
    private var wanted = 1

    /**
     * The dock is added before reconcile, and tiles are inserted at child index 0 so they stay
     * beneath it; the banner goes last.
     */
    init {
        setWillNotDraw(false)
        clipChildren = false
        addView(dock)
        reconcile()
        banner.visibility = GONE
        addView(banner)   // last so it floats above the docks
    }

    /**
     * Gives the warning hysteresis: it is set at 43 °C and cleared only below 39 °C.
     */
    private var heatWarned = false
    // Warns once when the battery gets hot; re-arms after it cools down.
    private val heatWatch = object : BroadcastReceiver() {
        override fun onReceive(c: Context, intent: Intent) {
            // EXTRA_TEMPERATURE is in tenths of a degree, and MIN_VALUE marks a broadcast without
            // it. 431 gives 43.1 and warns once; readings between 39 and 43 neither warn again nor
            // re-arm.
            val temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, Int.MIN_VALUE)
            if (temp == Int.MIN_VALUE) return
            val celsius = temp / 10f
            if (celsius >= 43f && !heatWarned) {
                heatWarned = true
                showMessage(
                    tr("Telefon qizib ketdi: {0}°C", celsius.toInt()),
                    tr("Ochiq oynalarni kamaytiring yoki telefonni quyosh tushmaydigan, shamol tegadigan joyga qo'ying."),
                )
            } else if (celsius < 39f) heatWarned = false
        }
    }

    // Rebuild every tile when the language changes.
    private val onLanguage: () -> Unit = {
        tiles.toList().forEach { removeView(it); it.destroy() }
        tiles.clear()
        dockOrder.clear()
        DeckStore.reload()
    }

    /**
     * Each registration here is undone in onDetachedFromWindow, so the two methods must stay
     * paired or the receiver and listeners leak.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotifyStore.addListener(this)
        DeckStore.addListener(this)
        ShellLink.addListener(this)
        Lang.addListener(onLanguage)
        context.registerReceiver(heatWatch, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
        // Make sure the helper is started, then sync tiles with its state.
        ShellStarter.ensure(context)
        // onShellChanged first swaps any tile whose app or web mode is stale; reconcile then picks
        // up DeckStore changes made while detached.
        onShellChanged()
        reconcile()
        // On the phone display: the guide until it has been seen, otherwise the
        // license screen while locked.
        if (!Prefs.guideSeen(context) && onPhone() && fullscreenView == null) {
            // Posted so it runs after the current pass. The checks are repeated because by then
            // the view may be detached or another overlay open.
            post { if (isAttachedToWindow && fullscreenView == null) openGuide() }
        } else if (onPhone() && fullscreenView == null && License.state == License.State.LOCKED) {
            post { if (isAttachedToWindow && fullscreenView == null) openLicense() }
        }
        playIntro()
    }

    /** Fades the dock in and brings the tiles up one after another, tipped
     *  back at first and then upright. */
    private fun playIntro() {
        dock.alpha = 0f
        dock.animate().alpha(1f).setDuration(400).start()
        // Each tile starts 80 ms after the one before: index 0 at 100 ms, index 2 at 260 ms, each
        // lasting 520 ms.
        tiles.forEachIndexed { index, tile ->
            tile.alpha = 0f
            tile.scaleX = 0.9f; tile.scaleY = 0.9f
            tile.rotationX = 10f
            tile.translationY = context.dp(32f).toFloat()
            tile.animate().alpha(1f).scaleX(1f).scaleY(1f)
                .rotationX(0f).translationY(0f)
                .setStartDelay(100L + index * 80L).setDuration(520)
                .setInterpolator(DecelerateInterpolator(2.2f)).start()
        }
    }

    /**
     * Unregisters in the same set as onAttachedToWindow registered; unregisterReceiver throws if
     * the receiver was never registered.
     */
    override fun onDetachedFromWindow() {
        NotifyStore.removeListener(this)
        DeckStore.removeListener(this)
        ShellLink.removeListener(this)
        Lang.removeListener(onLanguage)
        context.unregisterReceiver(heatWatch)
        super.onDetachedFromWindow()
    }

    /** A simple message, shown the same floating-note way. */
    override fun showMessage(title: String, text: String) {
        // Built as a note so it goes through showBanner, with the same composing guard and the
        // same 9-second timer.
        showBanner(Note("", "", "TooDrive", title, text, System.currentTimeMillis(), null))
    }

    /** Open the banner for a note, ready to write a reply. */
    override fun replyTo(note: Note) = showBanner(note, compose = true)

    /**
     * Posted notes open the banner only while the banners preference is on.
     */
    override fun onNotePosted(note: Note) {
        if (Prefs.banners(context)) showBanner(note)
    }

    /**
     * Shows or refreshes the banner for a note. It slides in from above only when it was hidden
     * and re-arms the auto-hide timer unless a reply is being written.
     */
    private fun showBanner(note: Note, compose: Boolean = false) {
        // Don't snap out from under someone writing a message.
        if (banner.composing && banner.visibility == VISIBLE && !compose) return
        banner.show(note, compose)
        banner.bringToFront()
        handler.removeCallbacks(hideBanner)
        // Only a hidden banner is moved 120dp up and made transparent; an already visible one is
        // refreshed in place and just animates back to full alpha.
        val moving = banner.visibility != VISIBLE
        if (moving) {
            banner.visibility = VISIBLE
            banner.alpha = 0f
            banner.translationY = -context.dp(120f).toFloat()
        }
        // Cancelling first stops a running dismiss, so its end action cannot set GONE after the
        // banner has been shown again.
        banner.animate().cancel()
        banner.animate().alpha(1f).translationY(0f)
            .setDuration(360).setInterpolator(DecelerateInterpolator(2f)).start()
        // While writing there's no timer — it stays until you send or close it.
        if (!banner.composing) handler.postDelayed(hideBanner, 9000)
    }

    /**
     * Visibility becomes GONE only when the slide-out ends, so the banner stays laid out while it
     * fades.
     */
    private fun dismissBanner() {
        handler.removeCallbacks(hideBanner)
        banner.animate().cancel()
        banner.animate().alpha(0f).translationY(-context.dp(120f).toFloat())
            .setDuration(240)
            .withEndAction { banner.visibility = GONE }
            .start()
    }

    /**
     * Searches tiles rather than dockOrder; promote does nothing if Home is already main.
     */
    override fun openHome() {
        tiles.firstOrNull { it.spec is HomeTileSpec }?.let(::promote)
    }

    /**
     * A web tile for the same app package wins outright and does not load the shortcut URL.
     * Otherwise the first web tile in dock order loads it and is promoted. With no web tile
     * nothing happens.
     */
    override fun openWeb(shortcut: WebShortcut) {
        // Prefer a web tile that belongs to the same app package.
        val own = dockOrder.firstOrNull {
            val spec = it.spec as? WebTileSpec
            // A null appPackage never matches, even when the shortcut's package is null too.
            spec != null && spec.appPackage != null && spec.appPackage == shortcut.appPackage
        }
        if (own != null) {
            promote(own)
            return
        }
        val web = dockOrder.firstOrNull { it.spec is WebTileSpec } ?: return
        web.webView?.loadUrl(shortcut.url)
        promote(web)
    }

    override fun launchApp(packageName: String, label: String) {
        // The id is built the same way DeckStore-made app tiles get theirs, so an app already in
        // the deck is promoted instead of added twice.
        val id = AppTileSpec(label, packageName).id
        dockOrder.firstOrNull { it.spec.id == id }?.let { promote(it); return }
        if (!ShellLink.connected) {
            showMessage(label, tr("Ilovalarni shu oynada ochish uchun yordamchi hali ulanmagan"))
            return
        }
        // The second lookup finds the new tile only if the tiles were reconciled during addApp;
        // otherwise nothing is promoted.
        DeckStore.addApp(context, label, packageName)
        dockOrder.firstOrNull { it.spec.id == id }?.let(::promote)
    }

    /**
     * Each replacement takes the old tile's index in tiles, so a stale main tile stays main, but
     * it is added at child index 0. reconcile then rebuilds dockOrder, which still holds the old
     * views.
     */
    override fun onShellChanged() {
        // Rebuild tiles whose app/web mode no longer matches the helper's state.
        val stale = tiles.filter { it.wantsApp() != it.asApp }
        // Returning early skips a full reconcile when every tile already matches.
        if (stale.isEmpty()) return
        stale.forEach { old ->
            val fresh = newTile(old.spec)
            val index = tiles.indexOf(old)
            tiles[index] = fresh
            removeView(old)
            old.destroy()
            addView(fresh, 0)
        }
        reconcile()
    }

    /**
     * Removes tiles whose id left DeckStore and creates tiles for new ids. Entries sharing an id
     * get one tile. Tiles that survive keep their place in tiles, so the main tile stays main
     * unless it was removed.
     */
    private fun reconcile() {
        val kept = DeckStore.entries(context)
        val ids = kept.map { it.spec.id }.toSet()
        // Read before any removal, so it is true only when the view has no tiles yet: at
        // construction or after a language rebuild.
        val firstOpen = tiles.isEmpty()
        tiles.filter { it.spec.id !in ids }.forEach { old ->
            tiles.remove(old); removeView(old); old.destroy()
        }
        for (entry in kept) {
            if (tiles.any { it.spec.id == entry.spec.id }) continue
            val view = newTile(entry.spec)
            tiles.add(view)
            addView(view, 0)  // earlier children draw on top
        }
        // On first open show the viewport that was last on top; failing that,
        // the Home viewport.
        if (firstOpen) {
            val recent = Prefs.recentMain(context)
                ?.let { saved -> tiles.firstOrNull { it.spec.id == saved } }
            (recent ?: tiles.firstOrNull { it.spec is HomeTileSpec })
                ?.let { startView -> tiles.remove(startView); tiles.add(0, startView) }
        }
        // The dock shows every deck entry, pinned or not.
        dockOrder.clear()
        for (entry in kept) {
            // first cannot fail here, because the loop above created a tile for every kept id.
            tiles.first { it.spec.id == entry.spec.id }.let(dockOrder::add)
        }
        pinned = kept.filter { it.pinned }.map { it.spec.id }.toSet()
        dock.setItems(dockOrder.map {
            // The flag is true for entries that are neither web nor app tiles. The Home index is
            // -1 when there is no Home entry.
            DockView.Item(it.icon, it.tintIcon, it.spec !is WebTileSpec && it.spec !is AppTileSpec)
        }, dockOrder.indexOfFirst { it.spec is HomeTileSpec })
        // Badges are set after setItems because they are addressed by dock position.
        dockOrder.forEachIndexed { index, tile -> dock.setBadge(index, tile.badge) }

        // dockOrder and pinned must be rebuilt before arrange, which reads both.
        arrange()
        syncState()
        requestLayout()
    }

    /**
     * The camera distance scales with density so rotationX in the intro tips tiles by the same
     * amount on every screen.
     */
    private fun newTile(spec: TileSpec) =
        TileView(context, spec, this).apply {
            // Deep camera distance so 3D rotations don't look distorted.
            cameraDistance = resources.displayMetrics.density * 9000f
            // The dock index is looked up on every badge change, so it follows reordering; it is
            // -1 for a tile that has left dockOrder.
            onBadge = { count -> dock.setBadge(dockOrder.indexOf(this), count) }
        }

    /**
     * With Home as main, the fan is only the pinned tiles, so no pins gives wanted 1. Otherwise
     * take main Maps, no pins and tiles [Maps, Home, Music, Manage, Web]: the fan is [Music, Web],
     * order is [Maps, Music, Web, Home, Manage] and wanted is 3.
     */
    private fun arrange() {
        val main = tiles.firstOrNull()
        if (main == null) {
            order = emptyList(); wanted = 0; return
        }
        val fan: List<TileView> = if (main.spec is HomeTileSpec) {
            dockOrder.filter { it !== main && it.spec.id in pinned }
        } else {
            // Without pinned tiles, fall back to the other tiles except Home and Manage.
            dockOrder.filter { it !== main && it.spec.id in pinned }
                .ifEmpty { tiles.drop(1).filter { it.spec !is HomeTileSpec && it.spec !is ManageTileSpec } }
        }
        // Tiles outside the fan follow it so they can be measured and parked off-screen.
        order = listOf(main) + fan + tiles.filter { it !== main && it !in fan }
        wanted = 1 + fan.size
    }

    // Redraw every frame so the ambient backdrop follows the clock.
    override fun onDraw(canvas: Canvas) {
        // Uptime drives the ambient animation; postInvalidateOnAnimation schedules the next frame,
        // so drawing repeats every frame while the view is shown.
        ambient.draw(canvas, width, height, SystemClock.uptimeMillis())
        postInvalidateOnAnimation()
    }

    /** Sets the insets the layout keeps clear of. */
    fun setSafeInsets(left: Int, top: Int, right: Int, bottom: Int) {
        // Skips the layout pass when the insets are unchanged, since the host may call this
        // repeatedly.
        if (safeArea.left == left && safeArea.top == top &&
            safeArea.right == right && safeArea.bottom == bottom) return
        safeArea.set(left, top, right, bottom)
        requestLayout()
    }

    /** Back for the main tile's phone app; false when the main tile shows none. */
    fun back(): Boolean = tiles.firstOrNull()?.back() == true

    /** Switch the main viewport between its slot and the whole tile area. */
    override fun toggleZoom() {
        // Zooming in needs more than one slot; zooming out is always allowed.
        if (!zoomed && wanted <= 1) return
        val transition = ChangeBounds().setDuration(380)
        transition.setInterpolator(PathInterpolator(0.2f, 0.9f, 0.1f, 1f))
        // The transition must begin before zoomed changes so ChangeBounds captures the old bounds.
        TransitionManager.beginDelayedTransition(this, transition)
        zoomed = !zoomed
        tiles.firstOrNull()?.apply {
            animate().cancel()
            // Zooming in starts slightly small and zooming out slightly large; both settle at
            // scale 1.
            scaleX = if (zoomed) 0.96f else 1.03f
            scaleY = scaleX
            animate().scaleX(1f).scaleY(1f).setStartDelay(0).setDuration(420)
                .setInterpolator(PathInterpolator(0.2f, 0.9f, 0.1f, 1f)).start()
        }
        requestLayout()
    }

    /** Bring a viewport to the main slot. */
    fun promote(tile: TileView) {
        // An index of 0 means the tile is already main, and -1 means it is not one of the tiles;
        // both do nothing.
        val from = tiles.indexOf(tile)
        if (from <= 0) return
        // The swap animates its bounds instead of snapping.
        zoomed = false
        val transition = ChangeBounds().setDuration(420)
        transition.setInterpolator(PathInterpolator(0.2f, 0.9f, 0.1f, 1f))
        TransitionManager.beginDelayedTransition(this, transition)
        // Read before the reorder; recede fades the old main back in as it moves to its new slot.
        val oldMain = tiles[0]
        arrive(tile)
        recede(oldMain)
        tiles.removeAt(from)
        tiles.add(0, tile)
        // Stored so reconcile puts this tile first the next time the deck opens empty.
        Prefs.rememberMain(context, tile.spec.id)
        arrange()
        syncState()
        requestLayout()
    }

    /** The promoted tile fades and grows in from slightly smaller. */
    private fun arrive(tile: TileView) {
        // Clearing rotation and translation stops a half-finished intro from leaving the tile
        // tilted.
        tile.animate().cancel()
        tile.rotationX = 0f; tile.rotationY = 0f; tile.translationY = 0f
        tile.alpha = 0.25f; tile.scaleX = 0.94f; tile.scaleY = 0.94f
        tile.animate().alpha(1f).scaleX(1f).scaleY(1f)
            .setStartDelay(0).setDuration(460)
            .setInterpolator(PathInterpolator(0.2f, 0.9f, 0.1f, 1f)).start()
    }

    private fun recede(tile: TileView) {
        tile.animate().cancel()
        tile.rotationX = 0f; tile.rotationY = 0f; tile.translationY = 0f
        // The old main keeps full scale and only fades back from 0.55, starting 120 ms after the
        // newcomer.
        tile.alpha = 0.55f; tile.scaleX = 1f; tile.scaleY = 1f
        tile.animate().alpha(1f).setStartDelay(120).setDuration(380)
            .setInterpolator(DecelerateInterpolator()).start()
    }

    /** Advance to the next viewport in dock order. */
    fun cycle() {
        // With 4 dock entries and main at position 3, the next is position 0. If main is missing
        // from dockOrder, -1 + 1 gives position 0.
        if (dockOrder.size < 2) return
        val index = (dockOrder.indexOf(tiles[0]) + 1) % dockOrder.size
        promote(dockOrder[index])
    }

    fun destroy() {
        // Drops the banner timer, any pending tap up and the drag-end timer before the children go
        // away.
        handler.removeCallbacksAndMessages(null)
        // Runs the overlay's exit callback before the tiles are destroyed.
        exitFullscreen()
        tiles.forEach(TileView::destroy)
        tiles.clear()
        dockOrder.clear()
        // Also removes the dock and banner, so the view cannot be reused after this.
        removeAllViews()
    }

    /** Tell each viewport whether it is the main one and whether it is on
     *  screen, and mirror that in the dock. */
    private fun syncState() {
        // main follows tiles order, while shown follows order and openCount, so a fan tile past
        // the fitted slots is not shown.
        tiles.forEachIndexed { index, tile -> tile.main = index == 0 }
        order.forEachIndexed { slot, tile -> tile.shown = slot < openCount }
        if (tiles.isEmpty()) return
        // Passes the dock the main tile's dock position and the dock positions of all visible
        // tiles.
        dock.setState(dockOrder.indexOf(tiles[0]), order.take(openCount).map { dockOrder.indexOf(it) }.toSet())
    }

    // --- Host: fullscreen overlays ---

    private var fullscreenView: View? = null
    /**
     * Callback run once by exitFullscreen; cleared afterwards so it never runs twice.
     */
    private var fullscreenExit: (() -> Unit)? = null

    /**
     * Any current overlay is closed first so its exit callback runs. The new view is added last,
     * above the banner.
     */
    override fun enterFullscreen(view: View, onExit: () -> Unit) {
        exitFullscreen()
        fullscreenView = view
        fullscreenExit = onExit
        view.setBackgroundColor(Color.BLACK)
        addView(view)
    }

    /**
     * Only the guide's own finish path marks it seen; the empty onExit means a guide closed any
     * other way is shown again next time.
     */
    override fun openGuide() {
        val guide = GuideView(context, { title, text -> showMessage(title, text) }, {
            Prefs.setGuideSeen(context)
            exitFullscreen()
        })
        enterFullscreen(guide) {}
        guide.background = GuideView.backdrop()
        guide.elevation = context.dp(24f).toFloat()
        // Padding is taken once from the current insets and is not updated by later setSafeInsets
        // calls.
        guide.setPadding(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom)
    }

    override fun openLicense() {
        val view = LicenseView(context) { exitFullscreen() }
        enterFullscreen(view) {}
        view.background = GuideView.backdrop()
        view.elevation = context.dp(24f).toFloat()
    }

    /**
     * display is null while detached, which counts as not on the phone.
     */
    private fun onPhone() = display?.displayId == Display.DEFAULT_DISPLAY

    /**
     * fullscreenView is cleared before the callback, so a callback that opens another overlay is
     * not closed again here.
     */
    override fun exitFullscreen() {
        val view = fullscreenView ?: return
        fullscreenView = null
        removeView(view)
        fullscreenExit?.invoke()
        fullscreenExit = null
    }

    // --- Layout ---

    private fun exact(size: Int) = MeasureSpec.makeMeasureSpec(size.coerceAtLeast(0), MeasureSpec.EXACTLY)

    /**
     * plan runs again in onLayout with the same inputs, so measured sizes match the rects the
     * children are laid out in.
     */
    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        val w = MeasureSpec.getSize(widthSpec)
        val h = MeasureSpec.getSize(heightSpec)
        setMeasuredDimension(w, h)
        val layout = plan(w, h)
        dock.setCompact(layout.compact)
        dock.measure(exact(layout.dock.width()), exact(layout.dock.height()))
        order.forEachIndexed { slot, tile ->
            // Children beyond the visible rects get the last slot's size so they
            // have something to animate from when they come in.
            val target = layout.tiles.getOrNull(slot) ?: layout.tiles.lastOrNull() ?: return@forEachIndexed
            tile.measure(exact(target.width()), exact(target.height()))
        }
        fullscreenView?.measure(exact(w), exact(h))
        // The banner is centred, at most 680dp wide and kept inside the safe area.
        val noteWidth = minOf(context.dp(680f), w - safeArea.left - safeArea.right - gap * 2)
        banner.roomHeight = h - safeArea.top - safeArea.bottom - gap * 2
        // Height is left open for the banner to choose, using roomHeight as its limit.
        banner.measure(exact(noteWidth), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val w = right - left
        val h = bottom - top
        val layout = plan(w, h)

        dock.layout(layout.dock.left, layout.dock.top, layout.dock.right, layout.dock.bottom)
        order.forEachIndexed { slot, tile ->
            val target = layout.tiles.getOrNull(slot)
            if (target != null) {
                tile.layout(target.left, target.top, target.right, target.bottom)
            } else {
                val last = layout.tiles.lastOrNull() ?: return@forEachIndexed
                // Park off the right edge when not rendered.
                tile.layout(w + gap, last.top, w + gap + tile.measuredWidth, last.top + tile.measuredHeight)
            }
        }
        // How many rects fit is known only here; when it changes, the shown flags and dock state
        // are synced again.
        if (layout.tiles.size != openCount) {
            openCount = layout.tiles.size
            syncState()
        }
        fullscreenView?.layout(0, 0, w, h)
        val bx = (w - banner.measuredWidth) / 2
        val by = safeArea.top + gap
        banner.layout(bx, by, bx + banner.measuredWidth, by + banner.measuredHeight)
    }

    private fun plan(w: Int, h: Int): DeckLayout.Arrangement {
        // Tiles and dock are kept one gap inside the safe insets on every side.
        val safe = Rect(safeArea.left + gap, safeArea.top + gap,
            w - safeArea.right - gap, h - safeArea.bottom - gap)
        // Too little room yields no tile rects and an empty dock, so every tile is parked and
        // openCount becomes 0.
        if (safe.width() <= 0 || safe.height() <= 0) return DeckLayout.Arrangement(Rect(), true, emptyList())
        // True only when Home is main and there is no fan to show.
        val home = tiles.firstOrNull()?.spec is HomeTileSpec && wanted <= 1
        return DeckLayout.arrange(safe, resources.displayMetrics.density,
            if (zoomed) 1 else wanted, gap, dockSize, home || zoomed)
    }

    // --- Synthesized input ---

    private var anchorX = -1f
    private var anchorY = -1f
    fun pinch(x: Float, y: Float, factor: Float) {
        // A factor of 0 or below, or exactly 1, would give no movement and is ignored.
        if (factor <= 0f || factor == 1f) return
        finishDrag()
        // Two synthetic fingers move apart or together around (x, y).
        val radiusFrom = context.dp(60f).toFloat()
        // With factor 2 the fingers go from 60dp to 120dp either side of (x, y); the factor is
        // clamped to 0.4..2.5.
        val radiusTo = radiusFrom * factor.coerceIn(0.4f, 2.5f)
        // Backdated 90 ms so the last event, at t0 + 30 + 6 × 10, lands on the current time.
        val t0 = SystemClock.uptimeMillis() - 90L
        // Pointer ids 0 and 1; pointer 1 goes down and up by index through
        // ACTION_POINTER_INDEX_SHIFT.
        val props = Array(2) { index -> MotionEvent.PointerProperties().apply { id = index; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        fun pointers(radius: Float): Array<MotionEvent.PointerCoords> = Array(2) { index ->
            MotionEvent.PointerCoords().apply {
                this.x = x + if (index == 0) -radius else radius
                this.y = y
                pressure = 1f; size = 1f
            }
        }
        val events = mutableListOf<MotionEvent>()
        events += MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 1, props, pointers(radiusFrom), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        events += MotionEvent.obtain(t0, t0 + 10, MotionEvent.ACTION_POINTER_DOWN or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, pointers(radiusFrom), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        val steps = 6
        for (step in 1..steps) {
            // Linear steps: step 3 of 6 sits halfway between the two radii.
            val radius = radiusFrom + (radiusTo - radiusFrom) * step / steps
            events += MotionEvent.obtain(t0, t0 + 10 + step * 10L, MotionEvent.ACTION_MOVE, 2, props, pointers(radius), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        }
        events += MotionEvent.obtain(t0, t0 + 20 + steps * 10L, MotionEvent.ACTION_POINTER_UP or (1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, props, pointers(radiusTo), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        events += MotionEvent.obtain(t0, t0 + 30 + steps * 10L, MotionEvent.ACTION_UP, 1, props, pointers(radiusTo), 0, 0, 1f, 1f, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0)
        // Dispatched synchronously and recycled right after, since each event is only used once.
        events.forEach { dispatchTouchEvent(it); it.recycle() }
    }

    /**
     * The point is kept as the anchor that a later scroll or fling starts from; the up event
     * follows 60 ms later with the same down time.
     */
    fun tap(x: Float, y: Float) {
        finishDrag()
        anchorX = x; anchorY = y
        val t = SystemClock.uptimeMillis()
        send(t, t, MotionEvent.ACTION_DOWN, x, y)
        handler.postDelayed({ send(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y) }, 60)
    }

    /**
     * State of the synthetic drag: dragX and dragY hold the current finger point, and dragDownTime
     * is shared by all of its events.
     */
    private var dragging = false
    private var dragDownTime = 0L
    private var dragX = 0f
    private var dragY = 0f
    private var fromHandle = false
    private var dragStartX = 0f
    private var dragStartY = 0f
    /**
     * Fires when scrollBy has not been called for 140 ms, lifting the finger.
     */
    private val endDrag = Runnable { finishDrag() }

    /** Where a synthesized drag starts: on a drag handle under the last tap
     *  when there is one, otherwise the centre of the shown viewport under the
     *  last tap, then the centre of the first viewport in order, and failing
     *  all of those the centre of the view. */
    private fun scrollPoint(): Pair<Float, Float> {
        // An anchor of -1 means no tap so far. When a handle is found, fromHandle is set as a side
        // effect for finishDrag.
        if (anchorX >= 0 && handleAt(this, anchorX, anchorY)) {
            fromHandle = true
            return anchorX to anchorY
        }
        // Only tiles in visible slots count; parked tiles are skipped.
        for (tile in order.take(openCount)) {
            if (anchorX >= tile.left && anchorX < tile.right &&
                anchorY >= tile.top && anchorY < tile.bottom) {
                return ((tile.left + tile.right) / 2f) to ((tile.top + tile.bottom) / 2f)
            }
        }
        val pick = order.firstOrNull()
        if (pick == null) return width * 0.5f to height * 0.5f
        return ((pick.left + pick.right) / 2f) to ((pick.top + pick.bottom) / 2f)
    }

    /**
     * Deltas are subtracted, so scrollBy(0, 50) moves the finger 50 px up. The first call presses
     * down at scrollPoint.
     */
    fun scrollBy(dx: Float, dy: Float) {
        if (!dragging) {
            val (px, py) = scrollPoint()
            dragX = px; dragY = py
            dragStartX = dragX; dragStartY = dragY
            dragDownTime = SystemClock.uptimeMillis()
            dragging = true
            send(dragDownTime, dragDownTime, MotionEvent.ACTION_DOWN, dragX, dragY)
        }
        dragX -= dx; dragY -= dy
        // End the drag once it leaves the view.
        if (dragX < 0 || dragY < 0 || dragX > width || dragY > height) {
            finishDrag(); return
        }
        send(dragDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, dragX, dragY)
        handler.removeCallbacks(endDrag)
        handler.postDelayed(endDrag, 140)
    }

    fun fling(velocityX: Float, velocityY: Float) {
        // Any drag in progress is lifted first so the fling does not meet an open gesture.
        finishDrag()
        val (px, py) = scrollPoint()
        // Hand the fling to the viewport under the drag point.
        tiles.firstOrNull { px >= it.left && px < it.right && py >= it.top && py < it.bottom }
            ?.fling(velocityX, velocityY)
    }

    /**
     * Hit-tests children topmost first, turning the point into each child's coordinates with
     * scroll, position and translation. It is true on a visible view tagged "drag-handle".
     */
    private fun handleAt(view: View, x: Float, y: Float): Boolean {
        if (view.visibility != View.VISIBLE) return false
        if (view.tag == DRAG_HANDLE) return true
        if (view !is ViewGroup) return false
        for (i in view.childCount - 1 downTo 0) {
            val child = view.getChildAt(i)
            val cx = x + view.scrollX - child.left - child.translationX
            val cy = y + view.scrollY - child.top - child.translationY
            if (cx < 0 || cy < 0 || cx >= child.width || cy >= child.height) continue
            if (handleAt(child, cx, cy)) return true
        }
        return false
    }

    private fun finishDrag() {
        // The timer is removed even when no drag is active, so a stale end cannot fire later.
        handler.removeCallbacks(endDrag)
        if (!dragging) return
        dragging = false
        // A drag that started on a handle forgets its anchor once it ends.
        if (fromHandle) { fromHandle = false; anchorX = -1f; anchorY = -1f }
        // Coordinates are clamped because the drag may have ended by leaving the view.
        send(dragDownTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP,
            dragX.coerceIn(0f, width.toFloat()), dragY.coerceIn(0f, height.toFloat()))
    }

    /**
     * Single-pointer event marked as touchscreen input, dispatched to this view and recycled at
     * once.
     */
    private fun send(downTime: Long, eventTime: Long, action: Int, x: Float, y: Float) {
        MotionEvent.obtain(downTime, eventTime, action, x, y, 0).apply {
            source = InputDevice.SOURCE_TOUCHSCREEN
            dispatchTouchEvent(this)
            recycle()
        }
    }

    override fun onNotesChanged() {}

    override fun onDeckChanged() = reconcile()
}
