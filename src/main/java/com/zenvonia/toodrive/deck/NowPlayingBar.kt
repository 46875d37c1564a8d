/*
 * While attached, the bar registers as a NotifyStore listener and calls watch(), which subscribes
 * to active-session changes. If that subscription throws SecurityException, each later store
 * change retries it. Every session list goes through pick(), which chooses a controller and moves
 * the MediaController callback onto it. Metadata, playback and width changes all end in render(),
 * the only method that sets visibility, texts, art, plate and the play icon. Detaching removes
 * both subscriptions and drops the controller, so the next attach starts over from watch().
 */
package com.zenvonia.toodrive.deck

import android.content.ComponentName
import android.content.Context
import android.media.MediaMetadata
import android.media.session.MediaController
import android.media.session.MediaSessionManager
import android.media.session.PlaybackState
import android.graphics.drawable.GradientDrawable
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.NotifyService
import com.zenvonia.toodrive.notify.NotifyStore

/**
 * "Now Playing" — a bar that shows what the phone is playing and controls it.
 *
 * It shows album art, a title, an artist, and play/pause (plus previous/next unless
 * [compact]). Sessions come from [MediaSessionManager] through the component of
 * [NotifyService], so they are visible only once notification listener access is granted.
 * Track and play/pause changes arrive through a callback.
 *
 * Without a session the bar is hidden, unless it is a [placeholder], which then shows an
 * empty-state label.
 */
class NowPlayingBar(
    context: Context,
    private val compact: Boolean = false,
    private val placeholder: Boolean = false,
) : LinearLayout(context), NotifyStore.Listener {

    /**
     * button() appends each button it builds, so render can show or hide all of them at once. With
     * compact set, this holds only play. It must be declared before play, because play's
     * initializer already calls button().
     */
    private val controls = mutableListOf<View>()

    private val art = ImageView(context)
    private val title = label(context, 18f, Palette.text, bold = true).apply { maxLines = 1 }
    private val artist = label(context, 15f, Palette.textDim).apply { maxLines = 1 }
    /**
     * Toggles based on the controller's current state and does nothing while no session is chosen.
     * The icon itself is updated later by render when the playback callback fires.
     */
    private val play = button(R.drawable.ic_play) {
        val controller = controller ?: return@button
        val playing = controller.playbackState?.state == PlaybackState.STATE_PLAYING
        if (playing) controller.transportControls.pause() else controller.transportControls.play()
    }

    private val manager = context.getSystemService(Context.MEDIA_SESSION_SERVICE) as MediaSessionManager
    private val component = ComponentName(context.packageName, NotifyService::class.java.name)

    /**
     * A single drawable that render sets as the background only while media is shown, and clears
     * otherwise.
     */
    private val plate = roundRect(0xCC0E1420.toInt(), dp(context, 12f))
    /**
     * A null list is treated as empty, which clears the controller and hides the bar.
     */
    private val sessionsChanged = MediaSessionManager.OnActiveSessionsChangedListener {
        pick(it ?: emptyList())
    }
    private val callback = object : MediaController.Callback() {
        override fun onMetadataChanged(metadata: MediaMetadata?) = render()
        override fun onPlaybackStateChanged(state: PlaybackState?) = render()
        // Clears the controller instead of looking for another session; a later session-change
        // event can select a new one.
        override fun onSessionDestroyed() = pick(emptyList())
    }

    private var controller: MediaController? = null
    private var watching = false

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        setPadding(dp(context, 8f), dp(context, 8f), dp(context, 8f), dp(context, 8f))
        // Starts hidden, so nothing shows until render finds a titled track or the placeholder
        // flag makes it visible.
        visibility = GONE

        art.scaleType = ImageView.ScaleType.CENTER_CROP
        clipRound(art, dp(context, 8f))
        art.setBackgroundColor(Palette.header)
        addView(art, LayoutParams(dp(context, 56f), dp(context, 56f))
            .apply { marginEnd = dp(context, 8f) })

        addView(LinearLayout(context).apply {
            orientation = VERTICAL
            addView(title)
            addView(artist)
        }, LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))

        if (!compact) addView(button(R.drawable.ic_prev) {
            controller?.transportControls?.skipToPrevious()
        })
        addView(play)
        if (!compact) addView(button(R.drawable.ic_next) {
            controller?.transportControls?.skipToNext()
        })

        // A placeholder bar shows its empty state right away instead of staying hidden.
        if (placeholder) render()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Re-render when the width crosses the threshold that decides whether the art is shown.
        val dual = w >= dp(context, 230f)
        // Posted so render reads the new width after layout. With the 230dp threshold, going from
        // 250dp to 200dp re-renders, but 200dp to 210dp does not.
        if (dual != (oldw >= dp(context, 230f))) post { render() }
    }

    private fun button(icon: Int, action: () -> Unit) = ImageView(context).apply {
        setImageResource(icon)
        setColorFilter(Palette.text)
        setPadding(dp(context, 14f), dp(context, 14f), dp(context, 14f), dp(context, 14f))
        background = GradientDrawable().apply { shape = GradientDrawable.OVAL; setColor(Palette.header) }
        layoutParams = LayoutParams(dp(context, 56f), dp(context, 56f))
            .apply { marginStart = dp(context, 10f) }
        controls.add(this)
        setOnClickListener { action() }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Store changes retry watching sessions if access was missing before.
        NotifyStore.addListener(this)
        watch()
    }

    override fun onDetachedFromWindow() {
        NotifyStore.removeListener(this)
        // Removes the listener only if watch succeeded in adding it.
        if (watching) manager.removeOnActiveSessionsChangedListener(sessionsChanged)
        watching = false
        // Drops the callback and controller so that pick on the next attach always registers
        // again.
        controller?.unregisterCallback(callback)
        controller = null
        super.onDetachedFromWindow()
    }

    override fun onNotesChanged() {
        if (!watching) watch()
    }

    private fun watch() {
        try {
            // Throws SecurityException until notification-listener access is granted for
            // component.
            manager.addOnActiveSessionsChangedListener(sessionsChanged, component)
            watching = true
            pick(manager.getActiveSessions(component))
        } catch (_: SecurityException) {
            watching = false // the listener is not enabled yet
        }
    }

    /** Of the active sessions, the one that is playing right now, else the first one. */
    private fun pick(sessions: List<MediaController>) {
        // With sessions [A paused, B playing], B is chosen. With [A paused, C stopped], A is
        // chosen. An empty list gives null.
        val chosen = sessions.firstOrNull { it.playbackState?.state == PlaybackState.STATE_PLAYING }
            ?: sessions.firstOrNull()

        // Keeps the existing callback when the same session is chosen again, so it is never
        // registered twice. Two nulls also match, which only re-renders.
        if (chosen?.sessionToken == controller?.sessionToken) {
            render()
            return
        }
        controller?.unregisterCallback(callback)
        controller = chosen
        chosen?.registerCallback(callback)
        render()
    }

    private fun render() {
        val controller = controller
        val metadata = controller?.metadata
        // A controller with metadata but an empty or missing title still counts as no media.
        val hasMedia = controller != null && metadata != null && metadata.getString(MediaMetadata.METADATA_KEY_TITLE)?.isNotEmpty() == true

        if (!hasMedia) {
            // Only a placeholder stays visible, showing the dimmed empty label with no art or
            // buttons.
            visibility = if (placeholder) VISIBLE else GONE
            background = null // no plate without media
            title.text = tr("Musiqa yo'q")
            title.setTextColor(Palette.textDim)
            artist.text = ""
            artist.visibility = GONE
            art.visibility = GONE
            controls.forEach { it.visibility = GONE }
            return
        }
        metadata!! // hasMedia implies metadata is set

        // The art is hidden while the measured bar is narrower than 230dp.
        val dual = width >= dp(context, 230f)
        // Before the first measure, width is 0, so the art is shown rather than hidden.
        art.visibility = if (width < 1 || dual) VISIBLE else GONE
        controls.forEach { it.visibility = VISIBLE }

        visibility = VISIBLE
        background = plate
        title.setTextColor(Palette.text)
        artist.visibility = VISIBLE
        title.text = metadata.getString(MediaMetadata.METADATA_KEY_TITLE)
        // Falls back to album artist, then to an empty string. A missing album art bitmap falls
        // back to the general art, and if both are null the image is cleared.
        artist.text = metadata.getString(MediaMetadata.METADATA_KEY_ARTIST)
            ?: metadata.getString(MediaMetadata.METADATA_KEY_ALBUM_ARTIST) ?: ""
        art.setImageBitmap(
            metadata.getBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART)
                ?: metadata.getBitmap(MediaMetadata.METADATA_KEY_ART)
        )
        // The icon shows pause while playing and play in any other state, matching the toggle in
        // play's click action.
        play.setImageResource(
            if (controller?.playbackState?.state == PlaybackState.STATE_PLAYING) R.drawable.ic_pause
            else R.drawable.ic_play
        )
    }
}
