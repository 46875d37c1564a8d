/*
 * Decides what the car display shows, following License. sync() is the one place that swaps views:
 * it adds a DeckView below the lock screen and trial label while License.open holds, and destroys
 * it otherwise. While attached to a window, the gate listens to License and Lang, so licence
 * changes, trial ticks and language switches either re-run sync() or refresh the countdown text.
 * Insets are kept in safeArea so a deck created later starts with the same insets. External input
 * (tap, scrollBy, pinch, fling, cycle) goes to the deck when it exists; only tap falls back to the
 * lock screen.
 */
package com.zenvonia.toodrive.license

import android.content.Context
import android.graphics.Color
import android.graphics.Rect
import android.os.SystemClock
import android.view.Gravity
import android.view.InputDevice
import android.view.MotionEvent
import android.widget.FrameLayout

import com.zenvonia.toodrive.deck.DeckView
import com.zenvonia.toodrive.deck.Palette
import com.zenvonia.toodrive.deck.dp
import com.zenvonia.toodrive.deck.label
import com.zenvonia.toodrive.deck.roundRect
import com.zenvonia.toodrive.lang.Lang
import com.zenvonia.toodrive.lang.tr

/**
 * The car screen: the [DeckView] while [License.open] holds, the [LockView]
 * otherwise, with the trial countdown on top while the trial is shown.
 */
class CarGate(context: Context) : FrameLayout(context), License.Listener {
    private val lock = LockView(context)
    /**
     * The countdown label floats above the deck and lock through its elevation, and setSafeInsets
     * moves its top margin.
     */
    private val trial = label(context, 14f, Palette.text, bold = true).apply {
        gravity = Gravity.CENTER
        maxLines = 1
        fontFeatureSettings = "tnum"
        background = roundRect(Color.parseColor("#E6141922"), dp(context, 14f).toFloat())
        setPadding(dp(context, 12f), 0, dp(context, 12f), 0)
        elevation = dp(context, 20f).toFloat()
    }

    /**
     * Null whenever the licence is closed; sync() creates it on opening and destroys it on
     * closing.
     */
    private var deck: DeckView? = null
    /**
     * Kept as one stored lambda so the same instance is passed to Lang.addListener and
     * Lang.removeListener.
     */
    private val onLanguage = { sync() }
    /**
     * The last insets given to setSafeInsets, replayed onto each newly created deck.
     */
    private val safeArea = Rect()

    init {
        addView(lock, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(
            trial,
            LayoutParams(LayoutParams.WRAP_CONTENT, dp(context, 28f), Gravity.TOP or Gravity.CENTER_HORIZONTAL)
        )
        // Runs before attach so the first frame is right; onAttachedToWindow syncs again because
        // listeners only exist while attached and changes made while detached would be missed.
        sync()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        License.addListener(this)
        Lang.addListener(onLanguage)
        sync()
    }

    override fun onDetachedFromWindow() {
        License.removeListener(this)
        Lang.removeListener(onLanguage)
        super.onDetachedFromWindow()
    }

    override fun onLicenseChanged() {
        sync()
    }

    override fun onTrialTick() {
        showTrial()
    }

    private fun sync() {
        if (License.open) {
            // The deck is built once per open stretch; index 0 places it under the lock and trial
            // label, which were added first.
            if (deck == null) {
                val view = DeckView(context).apply {
                    setSafeInsets(safeArea.left, safeArea.top, safeArea.right, safeArea.bottom)
                }
                deck = view
                addView(view, 0, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
            }
            lock.visibility = GONE
        } else {
            // Closing destroys the deck, so the next open builds a fresh one with safeArea
            // applied.
            deck?.let {
                removeView(it)
                it.destroy()
            }
            deck = null
            // The lock view refreshes its contents before it is made visible.
            lock.sync()
            lock.visibility = VISIBLE
        }

        // Visibility follows trialShown on every sync; showTrial then fills in the text.
        trial.visibility = if (License.trialShown) VISIBLE else GONE
        showTrial()
    }

    private fun showTrial() {
        if (License.trialShown) {
            // For example, trialLeftMs 272001 is passed through clock() as "4:33" and placed in
            // the translated template.
            trial.text = tr("Sinov: {0}", clock(License.trialLeftMs))
        }
    }

    fun setSafeInsets(left: Int, top: Int, right: Int, bottom: Int) {
        safeArea.set(left, top, right, bottom)
        deck?.setSafeInsets(left, top, right, bottom)
        lock.setPadding(left, top, right, bottom)
        (trial.layoutParams as LayoutParams).topMargin = top
        trial.requestLayout()
    }

    fun tap(x: Float, y: Float) {
        // When the deck exists it takes the tap and the lock-screen path below is skipped.
        deck?.let {
            it.tap(x, y)
            return
        }

        // Without the deck, the tap goes to the lock screen as a DOWN/UP touch pair.
        val down = SystemClock.uptimeMillis()
        // Both actions share downTime so they form one gesture, and each obtained event is recycled
        // after dispatch.
        for (action in intArrayOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP)) {
            val event = MotionEvent.obtain(
                down,
                SystemClock.uptimeMillis(),
                action,
                x,
                y,
                0
            )
            event.source = InputDevice.SOURCE_TOUCHSCREEN
            dispatchTouchEvent(event)
            event.recycle()
        }
    }

    fun scrollBy(dx: Float, dy: Float) {
        deck?.scrollBy(dx, dy)
    }

    fun pinch(x: Float, y: Float, factor: Float) {
        deck?.pinch(x, y, factor)
    }

    fun fling(velocityX: Float, velocityY: Float) {
        deck?.fling(velocityX, velocityY)
    }

    fun cycle() {
        deck?.cycle()
    }

    /**
     * Destroys the deck and removes all children, including the lock and trial label.
     */
    fun destroy() {
        deck?.destroy()
        deck = null
        removeAllViews()
    }
}

/** `4:32` — minutes and seconds left, rounded up to the second. */
fun clock(ms: Long): String {
    // Rounds up to whole seconds, for example 272001 ms gives (272001 + 999) / 1000 = 273 s,
    // printed as "4:33"; 999 ms gives "0:01" and 0 gives "0:00".
    val seconds = (ms + 999) / 1000
    return "${seconds / 60}:${(seconds % 60).let { if (it < 10) "0$it" else "$it" }}"
}

/**
 * The when covers every Reason, so adding a Reason will not compile until it gets a title here.
 */
fun lockTitle(reason: License.Reason): String = when (reason) {
    License.Reason.TRIAL_OVER -> tr("Sinov vaqti tugadi")
    License.Reason.NO_INTERNET -> tr("Internet yo'q")
    License.Reason.OTHER_DEVICE -> tr("Kalit boshqa qurilmada")
    License.Reason.REVOKED -> tr("Kalit bekor qilingan")
    License.Reason.SERVER -> tr("Litsenziya serveri javob bermadi")
}

/**
 * The longer body text under lockTitle, one translated string per Reason, also exhaustive.
 */
fun lockText(reason: License.Reason): String = when (reason) {
    License.Reason.TRIAL_OVER ->
        tr("Kodni telefon kamerasi bilan skanerlab, TooDrive'ni sotib oling. Keyin kalitni telefonda, TooDrive ilovasida kiriting.")
    License.Reason.NO_INTERNET ->
        tr("Kalit mashinaga har ulanganda tekshiriladi. Telefonda internetni yoqing — TooDrive o'zi ochiladi.")
    License.Reason.OTHER_DEVICE ->
        tr("Bitta kalit bitta qurilmada ishlaydi. Polar'dagi sahifangizda eski qurilmani o'chiring, keyin kalitni shu telefonda qayta kiriting. Ilova qayta o'rnatilgan bo'lsa ham shunday qiling.")
    License.Reason.REVOKED ->
        tr("Bu kalit endi ishlamaydi: puli qaytarilgan yoki o'chirilgan. Yangi kalitni telefonda, TooDrive ilovasida kiriting.")
    License.Reason.SERVER ->
        tr("Birozdan keyin TooDrive o'zi qayta urinadi.")
}
