/*
 * Shows the media session playing on the phone as a rounded card with dimmed cover art, title,
 * artist, a progress line with elapsed and remaining time, and previous, play/pause and next
 * buttons. Sessions are read through the NotifyService component, so they are visible only while
 * that listener has notification access. On attach the widget joins NotifyStore, calls watch() to
 * follow active-session changes and starts a once-per-second tick. pick() chooses the shared
 * controller and moves the MediaController.Callback onto it, and render() and renderProgress()
 * read that controller. Detaching undoes all of this.
 */
package com.zenvonia.toodrive.deck

import android.content.ComponentName
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.NotifyService
import com.zenvonia.toodrive.notify.NotifyStore

/**
 * Telefonda ijro etilayotgan musiqani ko'rsatadigan vidjet.
 *
 * "Bildirishnomalarga ruxsat berilgan" = NotificationListenerService qo'lga kirgan.
 * Shu servis orqali telefondagi faol media sessiyalari ko'rinadi — play/pause/keyingisi
 * o'sha sessiyaning o'zining MediaController'i orqali boshqariladi.
 */
class MusicWidget(context: Context) : FrameLayout(context), NotifyStore.Listener {

    /**
     * Added first with match-parent size, so it sits under the text and buttons at 0.38 alpha.
     */
    private val cover = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        alpha = 0.38f
    }
    private val title = label(context, 18f, Palette.text, true).apply { maxLines = 1 }
    private val artist = label(context, 15f, Palette.textDim).apply { maxLines = 1 }
    private val times = label(context, 13f, Palette.textDim).apply { maxLines = 1 }
    private val progress = ProgressLine(context)
    private val controls = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER
    }
    /**
     * Pauses when the current state is PLAYING and otherwise plays. With no controller a tap does
     * nothing. render() swaps the icon between play and pause.
     */
    private val play = button(R.drawable.ic_play) { controller?.let { c ->
        if (c.playbackState?.state == PlaybackState.STATE_PLAYING) c.transportControls.pause()
        else c.transportControls.play()
    } }

    private val manager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    /**
     * Passed to addOnActiveSessionsChangedListener and getActiveSessions, which throw
     * SecurityException if this listener component lacks notification access.
     */
    private val component = ComponentName(context, NotifyService::class.java)

    private var controller: MediaController? = null
    /**
     * True only after addOnActiveSessionsChangedListener succeeded. It guards the listener removal
     * on detach and picks which empty-state message render() shows.
     */
    private var watching = false
    private val main = Handler(Looper.getMainLooper())
    /**
     * Reposts itself every 1000 ms on the main looper, so elapsed time keeps moving between
     * playback callbacks. It runs from attach until detach.
     */
    private val tick = object : Runnable {
        override fun run() { renderProgress(); main.postDelayed(this, 1000) }
    }

    /**
     * A null list is treated as empty, which clears the controller.
     */
    private val sessionsChanged = MediaSessionManager.OnActiveSessionsChangedListener { pick(it ?: emptyList()) }
    private val callback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) = render()
        override fun onPlaybackStateChanged(state: PlaybackState?) = render()
        // An empty list drops the controller and shows the empty state until sessionsChanged
        // reports a new session.
        override fun onSessionDestroyed() = pick(emptyList())
    }

    init {
        background = roundRect(Color.BLACK, dp(context, 12f))
        clipRound(this, dp(context, 12f))

        addView(cover, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))

        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(context, 16f), dp(context, 12f), dp(context, 16f), dp(context, 10f))
            addView(title)
            addView(artist)
            // Qolgan joyni bosib, vaqt+progressni PASTKI qirg'oqqa itaradi
            addView(View(context), LinearLayout.LayoutParams(0, 0, 1f))
            addView(progress, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 5f)))
            addView(times)
            controls.addView(button(R.drawable.ic_prev) { controller?.transportControls?.skipToPrevious() })
            controls.addView(play)
            controls.addView(button(R.drawable.ic_next) { controller?.transportControls?.skipToNext() })
            addView(controls, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        }
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    private fun button(icon: Int, action: () -> Unit): ImageView = ImageView(context).apply {
        setImageResource(icon)
        setColorFilter(Palette.text)
        setPadding(dp(context, 11f), dp(context, 11f), dp(context, 11f), dp(context, 11f))
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(Color.parseColor("#33FFFFFF"))
        }
        layoutParams = LinearLayout.LayoutParams(dp(context, 44f), dp(context, 44f)).apply {
            marginStart = dp(context, 3f); marginEnd = dp(context, 3f)
        }
        setOnClickListener { action() }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Below 150 dp the artist and time lines are hidden, leaving the title, progress and
        // buttons.
        val short = h < dp(context, 150f)
        artist.visibility = if (short) GONE else VISIBLE
        times.visibility = if (short) GONE else VISIBLE
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        NotifyStore.addListener(this)
        watch()
        // Called after watch() has already rendered once, so the first tick redraws progress
        // straight away.
        main.post(tick)
    }

    /**
     * The tick is stopped first, so renderProgress() cannot run against the controller after it
     * has been nulled.
     */
    override fun onDetachedFromWindow() {
        main.removeCallbacks(tick)
        NotifyStore.removeListener(this)
        if (watching) manager.removeOnActiveSessionsChangedListener(sessionsChanged)
        watching = false
        controller?.unregisterCallback(callback)
        controller = null
        super.onDetachedFromWindow()
    }

    /**
     * A watch() that failed for lack of permission is retried on every notes change until it
     * succeeds.
     */
    override fun onNotesChanged() { if (!watching) watch() }

    private fun watch() {
        try {
            manager.addOnActiveSessionsChangedListener(sessionsChanged, component)
            watching = true
            pick(manager.getActiveSessions(component))
        } catch (e: SecurityException) {
            // Bildirishnoma kirishiga ruxsat berilmagan — pastda aniq xabar chiqadi
            watching = false; render()
        }
    }

    /**
     * The first PLAYING session wins, then the first session of any state. Example: [paused A,
     * playing B] gives B. The callback moves only when the session token differs, so picking the
     * same session again never registers it twice.
     */
    private fun pick(sessions: List<MediaController>) {
        val next = sessions.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
            ?: sessions.firstOrNull()
        if (next?.sessionToken != controller?.sessionToken) {
            controller?.unregisterCallback(callback)
            controller = next
            next?.registerCallback(callback)
        }
        render()
    }

    /**
     * A missing controller, missing metadata or an empty title all lead to the empty state.
     * Controls and progress become INVISIBLE rather than GONE, so the layout keeps its height.
     */
    private fun render() {
        val c = controller
        val meta = c?.metadata
        val name = meta?.getString(MediaMetadata.METADATA_KEY_TITLE)

        if (c == null || meta == null || name.isNullOrEmpty()) {
            title.text = tr(if (watching) "Musiqa yo'q" else "Bildirishnomalarga ruxsat kerak")
            artist.text = if (watching) tr("Telefonda biror narsa ijro eting") else ""
            times.text = ""; cover.setImageDrawable(null)
            controls.visibility = INVISIBLE; progress.visibility = INVISIBLE
            return
        }
        controls.visibility = VISIBLE; progress.visibility = VISIBLE

        title.text = name
        // Falls back from artist to album artist, then to an empty string.
        artist.text = meta.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: meta.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST) ?: ""
        // Album art is preferred over generic art. If both are missing, the cover is cleared.
        cover.setImageBitmap(meta.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
            ?: meta.getBitmap(MediaMetadata.METADATA_KEY_ART))
        play.setImageResource(
            if (c.playbackState?.state == PlaybackState.STATE_PLAYING) R.drawable.ic_pause else R.drawable.ic_play
        )
        renderProgress()
    }

    /**
     * Returns quietly when there is no controller or playback state, leaving the last drawn
     * values.
     */
    private fun renderProgress() {
        val c = controller ?: return
        val state = c.playbackState ?: return
        val duration = c.metadata?.getLong(MediaMetadata.METADATA_KEY_DURATION) ?: 0L
        var position = state.position
        // Ijro davom etayotgan bo'lsa, pozitsiya state olingandan beri o'tgan vaqtga ham suriladi
        if (state.state == PlaybackState.STATE_PLAYING) {
            // Example: a position of 30,000 ms reported 4,000 ms ago at speed 1.0 gives 34,000 ms.
            // Paused states use the stored position as is.
            position += ((SystemClock.elapsedRealtime() - state.lastPositionUpdateTime) *
                state.playbackSpeed).toLong()
        }
        // A missing or zero duration shows an empty bar and no time text.
        if (duration <= 0) { progress.fraction = 0f; times.text = ""; return }
        val shown = position.coerceIn(0, duration)
        progress.fraction = shown.toFloat() / duration
        // Example: shown 65,000 ms of 200,000 ms gives "1:05  ·  -2:15".
        times.text = "${clock(shown)}  ·  -${clock(duration - shown)}"
    }

    /**
     * Truncates to whole seconds and adds an hours field from 3600 s up. Example: 3,725,000 ms
     * gives "1:02:05".
     */
    private fun clock(ms: Long): String {
        val sec = ms / 1000
        return if (sec >= 3600) String.format("%d:%02d:%02d", sec / 3600, (sec % 3600) / 60, sec % 60)
        else String.format("%d:%02d", sec / 60, sec % 60)
    }

    /** Oddiy vaqt chizig'i: xira fon ustida o'tgan qism to'ldirib chiziladi. */
    private class ProgressLine(context: Context) : View(context) {
        var fraction = 0f
            set(value) { field = value; invalidate() }
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
        private val box = RectF()

        /**
         * Draws the full translucent track, then the filled part up to width × fraction. Both use
         * a radius of half the height, which gives pill-shaped ends. fraction is not clamped here;
         * renderProgress() keeps it within 0..1.
         */
        override fun onDraw(canvas: Canvas) {
            val r = height / 2f
            box.set(0f, 0f, width.toFloat(), height.toFloat())
            paint.color = Color.parseColor("#33FFFFFF"); canvas.drawRoundRect(box, r, r, paint)
            box.right = width * fraction
            paint.color = Palette.text; canvas.drawRoundRect(box, r, r, paint)
        }
    }
}
