/*
 * Mirrors a phone app's display inside a TextureView and forwards input back to it. Once a Surface
 * exists, the window is active and its size is positive, show() passes the Surface, size and
 * screen density to AppSessions and shows or hides an overlay hint depending on whether that call
 * succeeded. Surface creation, attaching, shell-link notifications and taps on the hint all lead
 * into show(), so any of them acts as a retry. Resizes are debounced through a posted Runnable.
 * Touches and the back key go to AppSessions, keyed by package name and this window.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.SurfaceTexture
import android.view.Gravity
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import android.widget.TextView

import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.shell.ShellLink

/**
 * Telefondagi ilova ekranini TextureView'da ko'rsatadigan oyna. Sirt tayyor bo'lganda
 * yoki o'lchami o'zgarganda show() AppSessions'ga sirt va o'lchamni yuboradi.
 * Ilova boshqa ekranda ko'rsatilsa, displaced() yordamida izoh chiqariladi.
 */
class AppWindow(context: Context, private val packageName: String) : FrameLayout(context),
    TextureView.SurfaceTextureListener, ShellLink.Listener {

    private val texture = TextureView(context)
    /**
     * Created in onSurfaceTextureAvailable, then released and cleared in
     * onSurfaceTextureDestroyed; while it is null, show() does nothing.
     */
    private var surface: Surface? = null
    private var sizeW = 0
    private var sizeH = 0
    /**
     * Only ever changes from false to true; until then show() returns early, so no session is
     * requested for a window that was never activated.
     */
    private var active = false

    /**
     * Overlay drawn over the texture when AppSessions.show fails or displaced() is called; tapping
     * it reruns show().
     */
    private val hint: TextView = label(context, 17f, Palette.textDim).apply {
        gravity = Gravity.CENTER
        maxLines = 6
        val p = dp(context, 32f)
        setPadding(p, p, p, p)
        setBackgroundColor(Palette.card)
    }

    /**
     * A single Runnable instance, so removeCallbacks can cancel a pending resize before posting a
     * new one.
     */
    private val applySize = Runnable { show() }

    init {
        texture.surfaceTextureListener = this
        texture.isOpaque = true
        addView(texture, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        // Added after the texture, so it sits on top of it.
        addView(hint, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        hint.visibility = GONE
        hint.setOnClickListener { show() }
    }

    fun setActive(value: Boolean) {
        if (value && !active) {
            active = true
            show()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ShellLink.start(context)
        // Registered while attached and removed on detach, so shell-link changes rerun show() only
        // for an attached window.
        ShellLink.addListener(this)
        show()
    }

    override fun onDetachedFromWindow() {
        ShellLink.removeListener(this)
        // Cancels a pending debounced show() so it cannot run after detach.
        removeCallbacks(applySize)
        super.onDetachedFromWindow()
    }

    override fun onShellChanged() = show()

    private fun show() {
        val s = surface ?: return
        // For example, a surface reported as 0x0 stops here, and the hint keeps its current state.
        if (!active || sizeW <= 0 || sizeH <= 0) return
        val ok = AppSessions.show(packageName, this, s, sizeW, sizeH,
            resources.configuration.densityDpi)
        // The text is set on every call, but the visibility below decides whether it appears.
        hint.text = tr("Bu ilovani shu oynada ochish uchun yordamchi ulanmagan.\nSozlamalar → Telefon ilovalari bo'limiga qarang.")
        hint.visibility = if (ok) GONE else VISIBLE
    }

    /** Ilova boshqa ekranda ko'rsatilayotganini bildiradi. */
    fun displaced() {
        hint.text = tr("Ilova boshqa ekranda ko'rsatilmoqda.\nShu yerda ko'rish uchun bosing.")
        hint.visibility = VISIBLE
    }

    override fun onSurfaceTextureAvailable(st: SurfaceTexture, w: Int, h: Int) {
        surface = Surface(st)
        sizeW = w
        sizeH = h
        show()
    }

    override fun onSurfaceTextureSizeChanged(st: SurfaceTexture, w: Int, h: Int) {
        sizeW = w
        sizeH = h
        // A resize is forwarded only while this window is the one showing the app; otherwise the
        // new size is just stored for the next show().
        if (!AppSessions.shownOn(packageName, this)) return
        // o'lcham tez-tez o'zgarganda faqat oxirgisini yuboramiz
        removeCallbacks(applySize)
        // Three size changes 100 ms apart produce a single show(), 250 ms after the last one.
        postDelayed(applySize, 250)
    }

    override fun onSurfaceTextureDestroyed(st: SurfaceTexture): Boolean {
        // The session is released before the Surface it was drawing into.
        AppSessions.release(packageName, this)
        surface?.release()
        surface = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(st: SurfaceTexture) {}

    override fun onTouchEvent(event: MotionEvent): Boolean {
        AppSessions.touch(packageName, this, event)
        // Consumes every touch, so parent views never receive these events.
        return true
    }

    /** Ilovaga "orqaga" tugmasini yuboradi. */
    fun back() = AppSessions.key(packageName, this, KeyEvent.KEYCODE_BACK)
}
