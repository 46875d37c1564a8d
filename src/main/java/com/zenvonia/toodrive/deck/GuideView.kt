/*
 * A full-screen, step-by-step setup guide that shows one step at a time. The step list is built by
 * buildSteps, and index selects the current step. show() fills in the texts and decides which
 * content is visible on the stage: the art, the app chooser or the language picker. refresh() only
 * switches between the step's action button and its done mark. The view registers its ShellStarter
 * and Lang listeners on attach and removes them on detach. Starter changes and regained window
 * focus re-run refresh, and a language change rebuilds the steps and redraws them. onMeasure
 * places the stage and the text column side by side or stacks them, depending on the view's aspect
 * ratio.
 */
package com.zenvonia.toodrive.deck

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.animation.PathInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.Lang
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.NotifyStore
import com.zenvonia.toodrive.shell.ShellStarter

/**
 * message is called with a title and a text when a settings screen cannot be opened. close is
 * called from the top close icon and from the next button on the last step.
 */
@SuppressLint("ViewConstructor")
class GuideView(
    context: Context,
    /** Xato xabarini ko'rsatadi (sarlavha, matn). */
    private val message: (title: String, text: String) -> Unit,
    private val close: () -> Unit,
) : FrameLayout(context), ShellStarter.Listener {

    /** Ketma-ketlikning bittasi. [done] — qadam bajarilganmi.
     *  [run] — tugma bosilganda bajariladigan amal. */
    private class Step(
        val title: String, val text: String,
        val action: String?, val done: (() -> Boolean)? = null, val run: (() -> Unit)? = null,
        /** Tasvir o'rniga ilovalarni tanlash ko'rinishi chiqadimi. */
        val chooser: Boolean = false, val languages: Boolean = false,
    )

    /**
     * This is built before init runs, because init reads steps.size to create the dots. The dots
     * are created only once, so any rebuild of this list must keep the same number of steps.
     */
    private var steps: List<Step> = buildSteps()

    /**
     * Position in steps. go() rejects any target outside steps.indices, so every steps[index] read
     * stays in range.
     */
    private var index = 0

    /**
     * These three views share the stage, and show() keeps at most one of them visible.
     */
    private val art = GuideArt(context)
    private val chooser = AppChooser(context)
    private val languages = LanguagePicker(context)
    private val heading = label(context, 14f, Palette.textDim, bold = true)
    private val stage = FrameLayout(context)
    private val counter = label(context, 14f, Palette.accent, bold = true)
    private val title = label(context, 28f, Palette.text, bold = true)
    private val body = label(context, 17f, Palette.textDim)
    /**
     * The label is drawn in the background colour on an accent pill, which makes it look like a
     * filled button.
     */
    private val action = label(context, 17f, Palette.bgBottom, bold = true)
    private val doneMark = label(context, 17f, Palette.accent, bold = true)

    private val column = LinearLayout(context)
    private val pages = LinearLayout(context)
    private val dots = LinearLayout(context)
    private val back = label(context, 17f, Palette.text, bold = true)
    private val nextButton = label(context, 17f, Palette.bgBottom, bold = true)

    /**
     * Cubic easing curve that starts fast and settles gently; both the column slide and the stage
     * zoom use it.
     */
    private val ease = PathInterpolator(0.2f, 0.9f, 0.1f, 1f)

    /** ShellStarter holati o'zgarganda tugma va yozuvlarni yangilaymiz. */
    override fun onStarterChanged() {
        // post moves refresh onto the view's UI thread, whichever thread the listener fires on.
        post { refresh() }
    }

    /** Tizim boshqa oynadan qaytib kelganda aslida nima bo'lganini qayta tekshiramiz. */
    override fun onWindowFocusChanged(hasWindowFocus: Boolean) {
        super.onWindowFocusChanged(hasWindowFocus)
        // Returning from a settings screen gives the window focus again, so done checks such as
        // notification access are read again here.
        if (hasWindowFocus) refresh()
    }

    /** Til o'zgaganda ketma-ketlik matnini yangi tilda qurib qo'yamiz. */
    private val onLanguage: () -> Unit = {
        steps = buildSteps()
        chooser.build()
        show(instant = true, forward = true)
    }

    /**
     * Subscribes while attached so that listener callbacks never reach a detached view; the whole
     * guide fades in over 280 ms.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        ShellStarter.addListener(this)
        Lang.addListener(onLanguage)
        alpha = 0f
        animate().alpha(1f).setDuration(280).start()
    }

    /**
     * Unregisters both listeners, mirroring onAttachedToWindow, so that neither registry keeps a
     * reference to this view.
     */
    override fun onDetachedFromWindow() {
        ShellStarter.removeListener(this)
        Lang.removeListener(onLanguage)
        super.onDetachedFromWindow()
    }

    init {
        isClickable = true

        val pad = dp(context, 16f)

        counter.letterSpacing = 0.12f

        title.maxLines = 3

        body.maxLines = 9
        body.setLineSpacing(dp(context, 3f).toFloat(), 1f)

        action.gravity = Gravity.CENTER
        action.background = roundRect(Palette.accent, dp(context, 28f))
        action.setPadding(dp(context, 24f), 0, dp(context, 24f), 0)
        action.springy()
        // Runs the current step's run lambda. Steps without an action keep this button GONE, so a
        // null run is never reached from a visible button.
        action.setOnClickListener { steps[index].run?.invoke() }

        doneMark.text = tr("✓  Bajarilgan")
        doneMark.gravity = Gravity.CENTER_VERTICAL

        column.orientation = LinearLayout.VERTICAL
        column.gravity = Gravity.CENTER_VERTICAL
        column.addView(counter)
        column.addView(title, margins(10f))
        column.addView(body, margins(12f))
        column.addView(action, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 56f)).apply {
            topMargin = dp(context, 20f)
        })
        column.addView(doneMark, LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dp(context, 56f)).apply {
            topMargin = dp(context, 20f)
        })

        // Sahnada uchta ko'rinish almashinadi: tasvir, ilovalar tanlovi va til tanlovi.
        stage.addView(art, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        stage.addView(chooser, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        stage.addView(languages, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))

        pages.addView(stage, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f))
        pages.addView(column, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply {
            marginStart = dp(context, 24f)
        })

        addView(pages, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT).apply {
            setMargins(pad, dp(context, 64f), pad, dp(context, 88f))
        })

        // Oldingi/keyingi — pastda, o'ng-chap burchaklarda; o'rtada nuqtalar.
        pill(back, tr("Orqaga"), Color.parseColor("#1FFFFFFF")).setOnClickListener { go(index - 1) }
        pill(nextButton, tr("Keyingi"), Palette.accent).setOnClickListener {
            // On the last step the button closes the guide instead of advancing, matching the
            // label that show() switches for that step.
            if (index == steps.lastIndex) close() else go(index + 1)
        }
        dots.gravity = Gravity.CENTER
        // One dot per step; tapping the dot at position n jumps straight to that step through go.
        repeat(steps.size) { n ->
            val dot = View(context).apply {
                background = roundRect(Color.WHITE, dp(context, 4f))
                setOnClickListener { go(n) }
            }
            dots.addView(dot, LinearLayout.LayoutParams(dp(context, 8f), dp(context, 8f)).apply {
                marginStart = dp(context, 5f)
                marginEnd = dp(context, 5f)
            })
        }
        addView(FrameLayout(context).apply {
            addView(back, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(context, 56f), Gravity.START))
            addView(dots, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(context, 56f), Gravity.CENTER_HORIZONTAL))
            addView(nextButton, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(context, 56f), Gravity.END))
        }, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, dp(context, 56f), Gravity.BOTTOM).apply {
            setMargins(pad, 0, pad, pad)
        })

        heading.letterSpacing = 0.12f
        heading.gravity = Gravity.CENTER_VERTICAL
        addView(heading, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, dp(context, 48f), Gravity.TOP or Gravity.START).apply {
            setMargins(pad, dp(context, 8f), 0, 0)
        })

        val closeIcon = ImageView(context).apply {
            setImageResource(R.drawable.ic_close)
            setColorFilter(Palette.text)
            scaleType = ImageView.ScaleType.CENTER
            background = roundRect(Color.parseColor("#1FFFFFFF"), dp(context, 24f))
            springy()
            setOnClickListener { close() }
        }
        addView(closeIcon, FrameLayout.LayoutParams(dp(context, 48f), dp(context, 48f), Gravity.TOP or Gravity.END).apply {
            setMargins(0, dp(context, 8f), pad, 0)
        })

        // The first display uses instant = false, so the text and stage appear without the slide
        // and zoom; only the dot animation runs.
        show(instant = false, forward = true)
    }

    /**
     * Shared styling for the back and next pills, with a 132 dp minimum width. It returns the view
     * so that a click listener can be chained onto it.
     */
    private fun pill(view: TextView, text: String, fill: Int) = view.apply {
        this.text = text
        gravity = Gravity.CENTER
        background = roundRect(fill, dp(context, 28f))
        setPadding(dp(context, 28f), 0, dp(context, 28f), 0)
        minWidth = dp(context, 132f)
        springy()
    }

    private fun margins(top: Float) = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
        topMargin = dp(context, top)
    }

    /**
     * Ignores out-of-range targets and the current step. The direction comes from comparing the
     * two indexes: going from 3 to 1 gives forward = false, so the content slides in from the
     * left.
     */
    private fun go(to: Int) {
        if (to !in steps.indices || to == index) return
        val forward = to > index
        index = to
        show(instant = true, forward = forward)
    }

    /**
     * Every displayed string is set again here, so a language rebuild followed by show() refreshes
     * all labels. The counter receives index + 1 and steps.size, so the first of seven steps gets
     * the arguments 1 and 7.
     */
    private fun show(instant: Boolean, forward: Boolean) {
        val step = steps[index]

        counter.text = tr("{0}-QADAM  ·  {1} TADAN", index + 1, steps.size)
        title.text = step.title
        body.text = step.text

        refresh()
        heading.text = tr("BOSHLASH")
        back.text = tr("Orqaga")
        doneMark.text = tr("✓  Bajarilgan")

        // INVISIBLE rather than GONE keeps the back pill's space, so the dots and the next pill do
        // not shift on the first step.
        back.visibility = if (index == 0) View.INVISIBLE else View.VISIBLE
        nextButton.text = tr(if (index == steps.lastIndex) "Tayyor" else "Keyingi")

        for (i in 0 until dots.childCount) {
            val dot = dots.getChildAt(i)
            val current = i == index
            // The current dot is fully opaque and stretched 2.6 times horizontally; the other dots
            // fade to 0.3.
            dot.animate().alpha(if (current) 1f else 0.3f)
                .scaleX(if (current) 2.6f else 1f).setDuration(260).start()
        }

        chooser.visibility = if (step.chooser) View.VISIBLE else View.GONE
        languages.visibility = if (step.languages) View.VISIBLE else View.GONE
        art.visibility = if (step.chooser || step.languages) View.GONE else View.VISIBLE
        when {
            step.languages -> languages.sync()
            step.chooser -> chooser.play()
            else -> art.show(index - 2)
        }

        // Only step changes that should animate continue past this point; the first display stops
        // here.
        if (!instant) return
        // The offset is 36 dp, with the sign taken from the direction. Each child starts shifted
        // by this amount and slides back to 0.
        val drift = dp(context, 36f) * if (forward) 1f else -1f
        for (i in 0 until column.childCount) {
            val child = column.getChildAt(i)
            child.animate().cancel()
            child.alpha = 0f
            child.translationX = drift
            child.animate().alpha(1f).translationX(0f)
                .setStartDelay(60L * i).setDuration(420).setInterpolator(ease).start()
        }
        // Cancelling first stops a half-finished animation from a quick earlier tap from
        // overriding the reset values.
        stage.animate().cancel()
        stage.alpha = 0f
        stage.scaleX = 0.92f
        stage.scaleY = 0.92f
        stage.animate().alpha(1f).scaleX(1f).scaleY(1f).setDuration(460).setInterpolator(ease).start()
    }

    /** Tugma va "bajarildi" yozuvi qadam holatiga moslab o'zgaradi. */
    private fun refresh() {
        // done is true only when the step has a done check and that check returns true.
        val step = steps[index]
        val done = step.done?.invoke() == true
        action.text = step.action.orEmpty()
        // The action button shows when the step has an action and is not done. A step with an
        // action but no done check, such as the Android Auto step, always keeps its button. Only
        // steps with a done check can ever show the mark.
        action.visibility = if (step.action != null && !done) View.VISIBLE else View.GONE
        doneMark.visibility = if (done) View.VISIBLE else View.GONE
    }

    /**
     * The order matters: index 0 is the language picker, index 1 is the chooser, and indexes 2 to
     * 6 use the art. Texts pass through tr when the list is built, which is why onLanguage builds
     * it again.
     */
    private fun buildSteps(): List<Step> = listOf(
        Step(
            tr("Tilni tanlang"),
            tr("Ilova shu tilda gaplashadi. Keyin Sozlamalarda o'zgartirish mumkin."),
            null,
            languages = true,
        ),
        Step(
            tr("Ilovalaringizni tanlang"),
            tr("Qaysi xarita, musiqa va messenjerdan foydalansangiz, shularni belgilang — ular pastki panelda turadi. Xarita bitta tanlanadi, qolganlaridan xohlagancha. Keyin Sozlamalarda o'zgartirish mumkin."),
            null,
            chooser = true,
        ),
        Step(
            tr("Android Auto'da TooDrive'ga ruxsat bering"),
            tr("TooDrive Play Market'dan o'rnatilmagani uchun Android Auto uni yashiradi. Telefonda Android Auto sozlamalarini oching, eng pastdagi «Versiya» ustiga 10 marta bosing, so'ng ⋮ → «Dasturchi sozlamalari» → «Noma'lum manbalar»ni yoqing."),
            action = tr("Android Auto'ni ochish"),
            run = {
                open(
                    Intent(
                        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse("package:com.google.android.projection.gearhead"),
                    ),
                    tr("Telefonda Android Auto topilmadi"),
                )
            },
        ),
        Step(
            tr("Xabarlar va musiqa mashina ekranida"),
            tr("Bildirishnomalarga ruxsat bering: telefonga kelgan xabarlar va chalinayotgan musiqa mashina ekranida ko'rinadi."),
            action = tr("Ruxsat berish"),
            done = { NotifyStore.hasAccess(context) },
            run = {
                open(
                    Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS),
                    tr("Telefon sozlamalarini ochib bo'lmadi"),
                )
            },
        ),
        Step(
            tr("Telefon ilovalarini oynalarda oching"),
            tr("Bir marta juftlanadi, Wi-Fi ulangan holda: «Juftlash» → Simsiz tuzatish → «Qurilmani kod bilan juftlash» → 6 xonali kodni TooDrive bildirishnomasiga yozing. Busiz ilovalar veb-versiyada ochiladi."),
            action = tr("Juftlash"),
            done = { ShellStarter.state == ShellStarter.State.RUNNING },
            run = { ShellStarter.beginPairing(context) },
        ),
        Step(
            tr("Telefonni mashinaga ulang"),
            tr("USB kabel bilan yoki simsiz Android Auto orqali. Mashina ekranida Android Auto ochilgach, ilovalar ro'yxatidan TooDrive'ni tanlang. Telefonda ruxsat so'ralsa, tasdiqlang."),
            null,
        ),
        Step(
            tr("Mashina ekranida boshqarish"),
            tr("Paneldagi ikonkaga bosing — oyna asosiy bo'ladi. Yana bir bosing — butun ekranga kattalashadi, uchinchi bosish qaytaradi. Bosh sahifa doim panel o'rtasida. Ko'k belgili oynalar yonma-yon ochiq turadi."),
            null,
        ),
    )

    /**
     * FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity. ActivityNotFoundException
     * extends RuntimeException, so a missing target app ends up in the message callback instead of
     * crashing.
     */
    private fun open(intent: Intent, failed: String) {
        try {
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (error: RuntimeException) {
            message(tr("Yo'riqnoma"), failed)
        }
    }

    /**
     * wide is true when width >= height, so 1920 by 1080 and square sizes lay out side by side,
     * and 1080 by 1920 stacks. Layout params are replaced only when the orientation flips, and
     * this happens before super.onMeasure so that the current pass already uses them.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        val wide = w >= h
        if ((pages.orientation == LinearLayout.HORIZONTAL) != wide) {
            pages.orientation = if (wide) LinearLayout.HORIZONTAL else LinearLayout.VERTICAL
            stage.layoutParams = if (wide) LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f)
            else LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f)
            column.layoutParams = if (wide) {
                LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1f).apply { marginStart = dp(context, 24f) }
            } else {
                // When stacked, the stage and the column each take half the height by weight, with
                // a 16 dp gap above the column.
                LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f).apply { topMargin = dp(context, 16f) }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    companion object {
        /**
         * Builds a new top-to-bottom two-colour gradient on every call, so callers never share one
         * drawable instance.
         */
        fun backdrop() = GradientDrawable(
            GradientDrawable.Orientation.TOP_BOTTOM,
            intArrayOf(Color.parseColor("#FF0C1422"), Color.parseColor("#FF04060B")),
        )
    }
}
