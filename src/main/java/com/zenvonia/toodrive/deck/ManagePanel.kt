/*
 * Builds a scrollable settings screen whose content is thrown away and rebuilt from the stores on
 * every change. The panel listens to DeckStore, WidgetHub and ShellStarter only while attached to
 * a window, and it rebuilds once on attach so that it shows the current state. Each section is a
 * column of rows made by row, with icon or text buttons added after the title. A button tap writes
 * to DeckStore, HomeLayout, Prefs or WidgetHub, and either that store's change notice or an
 * explicit rebuild call redraws everything. Drag reordering in both the deck list and the home
 * card list goes through attachDrag, which uses the shared dragRow and dragTarget fields and
 * reports a relative offset on release.
 */
package com.zenvonia.toodrive.deck

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.provider.Settings
import android.text.InputType
import android.view.Display
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView

import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.car.CarData
import com.zenvonia.toodrive.lang.Lang
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.license.License
import com.zenvonia.toodrive.notify.NotifyStore
import com.zenvonia.toodrive.shell.ShellStarter
import com.zenvonia.toodrive.widgets.WidgetHub

/**
 * Settings panel: reorders, pins and removes deck tiles, arranges the home page
 * cards and adds web sites.
 */
class ManagePanel(context: Context, private val host: TileView.Host) : FrameLayout(context), DeckStore.Listener, WidgetHub.Listener {

    /**
     * Holds content. Its scrollbar is turned off in init. attachDrag asks it to stop intercepting
     * touches while a row is being dragged.
     */
    val scroll = ScrollView(context)
    /**
     * The single column that every section is added to. rebuild empties and refills it each time.
     */
    private val content = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /**
     * Created once and kept across rebuilds, so text that is still being typed survives a redraw.
     * rebuild moves this same view into a new row each time.
     */
    private val address = EditText(context).apply {
        hint = "sayt manzili, masalan example.com"
        setHintTextColor(Palette.textDim)
        setTextColor(Palette.text)
        textSize = 18f
        isSingleLine = true
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
        imeOptions = EditorInfo.IME_ACTION_DONE
        background = roundRect(Palette.header, dp(context, 12f))
        setPadding(dp(context, 16f), 0, dp(context, 16f), 0)
        // The IME's Done action submits the address. Returning false leaves the action unconsumed,
        // so the system's default handling still runs.
        setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) addTyped()
            false
        }
    }

    /**
     * Nests content inside scroll, and scroll fills the whole panel.
     */
    init {
        val pad = dp(context, 16f)
        content.setPadding(pad, dp(context, 8f), pad, pad)
        scroll.isVerticalScrollBarEnabled = false
        scroll.addView(content)
        addView(scroll, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    /**
     * Registers with all three sources, then rebuilds at once, because changes made while the
     * panel was detached were never delivered.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        DeckStore.addListener(this)
        WidgetHub.addListener(this)
        ShellStarter.addListener(starterChanged)
        rebuild()
    }

    /**
     * Unregisters before calling super, so no rebuild callback reaches a panel that is no longer
     * in a window.
     */
    override fun onDetachedFromWindow() {
        DeckStore.removeListener(this)
        WidgetHub.removeListener(this)
        ShellStarter.removeListener(starterChanged)
        super.onDetachedFromWindow()
    }

    override fun onDeckChanged() = rebuild()
    override fun onWidgetsChanged() = rebuild()

    /**
     * Gives a display name for a home widget slot, or null when the slot is empty. Built-in
     * widgets use their built-in title. A slot id of 0 means no widget. Otherwise the label comes
     * from the installed provider's info, and it is null if that info can no longer be found.
     * Callers treat null as an empty slot.
     */
    private fun widgetName(slot: Int): String? {
        WidgetHub.builtin(context, slot)?.let { return Builtins.title(context, it) }
        val id = WidgetHub.slotId(context, slot)
        if (id == 0) return null
        return AppWidgetManager.getInstance(context).getAppWidgetInfo(id)?.loadLabel(context.packageManager)
    }

    /**
     * Kept as a field so that the same listener instance is passed to both addListener and
     * removeListener.
     */
    private val starterChanged = object : ShellStarter.Listener {
        override fun onStarterChanged() = rebuild()
    }

    /**
     * Rebuilds the whole screen in a fixed order: guide, license, deck tiles, home cards, general
     * settings, phone apps, catalogue sites and the address row.
     */
    private fun rebuild() {
        (address.parent as? LinearLayout)?.removeView(address)
        // The line above detaches address from the row it was put in last time. A View can have
        // only one parent, so adding it to the new row would otherwise fail.
        content.removeAllViews()
        // Read once per rebuild. It feeds both the deck rows and the set of ids used to filter the
        // site catalogue.
        val entries = DeckStore.entries(context)

        guide()
        license()
        // Rows from the previous build are discarded, so the list that the drag listeners share
        // starts empty again.
        barRows.clear()
        content.addView(section(tr("Navigatsiya paneli")))
        entries.forEachIndexed { index, entry ->
            val spec = entry.spec
            val (icon, tint) = TileView.iconFor(context, spec)
            val row = row(icon, spec.title, tint)
            val isHome = spec is HomeTileSpec
            // Home and Manage tiles cannot be pinned.
            if (!isHome && spec !is ManageTileSpec) {
                // The pin button is filled while the tile is pinned, and a tap stores the opposite
                // state.
                row.addView(button(R.drawable.ic_split, active = entry.pinned) {
                    DeckStore.setPinned(context, spec.id, !entry.pinned)
                })
            }
            // Only web and app tiles can be removed.
            val removable = spec is WebTileSpec || spec is AppTileSpec
            // A close button is added to every row so the rows keep the same layout. When the tile
            // is not removable, button dims it and attaches no click listener.
            row.addView(button(R.drawable.ic_close, enabled = removable) { DeckStore.remove(context, spec.id) })
            // Home cannot be dragged; its hidden grip keeps the rows aligned.
            val grip = dragHandle()
            if (isHome) {
                // Clears the "drag-handle" marker that dragHandle set. No touch listener is
                // attached, so this grip only takes up space.
                grip.tag = null
                grip.visibility = View.INVISIBLE
            } else {
                attachDrag(grip, row, index, barRows) { delta -> DeckStore.move(context, spec.id, delta) }
            }
            // Inserted at position 0 so the grip sits to the left of the icon and the title.
            row.addView(grip, 0, LinearLayout.LayoutParams(dp(context, 52f), LinearLayout.LayoutParams.MATCH_PARENT))
            barRows.add(row)
            content.addView(row)
        }
        content.addView(hint(tr("Oynani vaqtincha kattalashtirish: paneldagi ikonkasiga yana bir marta bosing; qaytarish uchun yana bosing. Ko'k belgi: oyna asosiy oyna yonida doim ochiq turadi (bir vaqtda 3 tagacha). Bosh sahifa doim panel o'rtasida turadi. Tartibni o'zgartirish: chapdagi nuqtalardan ushlab sudrang. Mashina ekranida: nuqtalarga bir bosing, keyin suring.")))

        // Home page: which blocks appear and in what order.
        content.addView(section(tr("Bosh sahifa kartalari")))
        // Six card keys: "nav", "media" and "slot0" to "slot3".
        val homeSlots = listOf("nav", "media") + (0 until 4).map { "slot$it" }
        val entriesOrder = HomeLayout.order(context, homeSlots)
        // Empty widget slots and hidden cards are left out.
        val shown = entriesOrder.filter { slot ->
            val i = slot.removePrefix("slot").toIntOrNull()
            // Widget keys parse to a slot number, for example "slot2" gives 2, and are shown only
            // when that slot has a widget. "nav" and "media" parse to null and are shown unless
            // they are hidden.
            if (i != null) widgetName(i) != null else !HomeLayout.hidden(context, slot)
        }
        // Kept separate from barRows, so dragging a card only slides the other card rows.
        val homeRows = ArrayList<View>()
        shown.forEachIndexed { index, slot ->
            val i = slot.removePrefix("slot").toIntOrNull()
            val name = when (slot) {
                "nav" -> tr("Navigatsiya")
                "media" -> "Media"
                else -> widgetName(i!!) ?: tr("Vidjet")
            }
            // A card is either size 1 or size 2. The "2×" toggle switches between them and
            // highlights while the size is 2.
            val doubled = HomeLayout.size(context, slot) == 2
            val row = row(null, name)
            row.addView(textButton("2×", doubled) {
                HomeLayout.setSize(context, slot, if (doubled) 1 else 2)
                rebuild()
            })
            row.addView(button(R.drawable.ic_close) {
                // For a widget slot, WidgetHub.clear leads to onWidgetsChanged and then a rebuild.
                // Hidden state for nav and media goes to HomeLayout, which this panel does not
                // listen to, so it rebuilds directly.
                if (i != null) WidgetHub.clear(context, i) else { HomeLayout.setHidden(context, slot, true); rebuild() }
            })
            val grip = dragHandle()
            row.addView(grip, 0, LinearLayout.LayoutParams(dp(context, 52f), LinearLayout.LayoutParams.MATCH_PARENT))
            homeRows.add(row)
            // Reorders only the shown keys. The insert position is worked out before removeAt
            // runs. For example, with shown [nav, media, slot0], dragging index 0 by +2 clamps to
            // 2, removes nav, and inserts it to give [media, slot0, nav].
            attachDrag(grip, row, index, homeRows) { delta ->
                val order = shown.toMutableList()
                order.add((index + delta).coerceIn(0, order.size - 1), order.removeAt(index))
                HomeLayout.setOrder(context, order)
                rebuild()
            }
            content.addView(row)
        }
        // Hidden cards can be brought back.
        val back = listOf("nav" to tr("Navigatsiya"), "media" to "Media").filter { HomeLayout.hidden(context, it.first) }
        back.forEach { (slot, name) ->
            val row = row(null, tr("{0} (olib tashlangan)", name))
            row.addView(button(R.drawable.ic_add) {
                HomeLayout.setHidden(context, slot, false)
                rebuild()
            })
            content.addView(row)
        }
        // Shown when fewer than all six cards are visible, for example when four are shown out of
        // six.
        if (shown.size < homeSlots.size) {
            val add = row(null, tr("Vidjet qo'shish"))
            add.addView(button(R.drawable.ic_add) {
                // Switches to the home page first, then calls the add hook if one is registered.
                // With no hook, the tap only opens home.
                host.openHome()
                HomeLayout.onAddRequest?.invoke()
            })
            content.addView(add)
        }
        val heightRow = row(null, tr("Kartalar balandligi"))
        // A level from 0 to 2 that matches the three labels by index. The button whose index
        // equals the stored level is highlighted.
        val currentLevel = HomeLayout.level(context)
        listOf(tr("Past"), tr("O'rta"), tr("Baland")).forEachIndexed { index, name ->
            heightRow.addView(textButton(name, active = index == currentLevel) {
                HomeLayout.setLevel(context, index)
                rebuild()
            })
        }
        content.addView(heightRow)
        content.addView(hint(tr("«Navigatsiya» — xaritani bir bosishda ochadi, «Media» — telefonda chalinayotgan musiqani ko'rsatadi; kerak bo'lmasa ✕ bilan olib tashlang. «2×» karta ikki ustun joy oladi. Nuqtalardan ushlab sudrab tartibini o'zgartirasiz.")))

        content.addView(section(tr("Umumiy")))
        // This value is captured when the row is built. The tap writes its inverse and rebuilds,
        // so the next build reads the new value.
        val landscape = Prefs.landscape(context)
        val orientation = row(null, tr("Telefonda mashina ko'rinishi (yotiq ekran)"))
        orientation.addView(button(R.drawable.ic_check, active = landscape) {
            Prefs.setLandscape(context, !landscape)
            rebuild()
        })
        content.addView(orientation)
        val banners = Prefs.banners(context)
        val notices = row(null, tr("Yangi xabar kelganda banner"))
        notices.addView(button(R.drawable.ic_check, active = banners) {
            Prefs.setBanners(context, !banners)
            rebuild()
        })
        content.addView(notices)
        // Checked only when the panel rebuilds. A permission granted on the settings screen shows
        // up after the next rebuild.
        val notifyAccess = NotifyStore.hasAccess(context)
        val notifyRow = row(null, tr(if (notifyAccess) "Bildirishnomalarga ruxsat berilgan" else "Bildirishnomalarga ruxsat yo'q"))
        notifyRow.addView(button(if (notifyAccess) R.drawable.ic_check else R.drawable.ic_add, active = notifyAccess) {
            // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
            // ActivityNotFoundException is a RuntimeException, so a device without this settings
            // screen shows the failure message instead.
            try {
                notifyRow.context.startActivity(Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
                host.showMessage(tr("Ruxsat"), tr("Telefonda TooDrive'ni yoqing"))
            } catch (e: RuntimeException) {
                host.showMessage(tr("Ruxsat"), tr("Telefon sozlamalarini ochib bo'lmadi"))
            }
        })
        content.addView(notifyRow)
        // While connected, the line names the model, or uses a generic word when the model is
        // null.
        val carLine = if (CarData.connected) tr("Mashina: {0}. Uning ma'lumotlari mashina vidjetlarida chiqadi.", CarData.model ?: tr("ulangan"))
                      else tr("Mashina ma'lumotlari (tezlik, yoqilg'i, masofa) Android Auto'ga ulanganda mashina vidjetlarida chiqadi.")
        content.addView(hint(carLine))

        content.addView(section(tr("Telefon ilovalari")))
        // Read once, so the status row and the hint below always agree. The ShellStarter listener
        // triggers a rebuild when the state changes.
        val phoneState = ShellStarter.state
        val status = row(null, when (phoneState) {
            ShellStarter.State.RUNNING -> tr("Yordamchi ishlayapti")
            ShellStarter.State.WORKING -> tr("Yordamchi ishga tushmoqda…")
            ShellStarter.State.NEEDS_PAIRING -> tr("Bir marta juftlash kerak")
            ShellStarter.State.NO_WIRELESS -> tr("Simsiz tuzatish o'chiq")
            ShellStarter.State.FAILED -> tr("Yordamchi ishga tushmadi")
            ShellStarter.State.IDLE -> tr("Yordamchi ulanmagan")
        })
        // RUNNING shows a check button that does nothing. WORKING shows no button while the
        // start-up is in progress.
        when (phoneState) {
            ShellStarter.State.RUNNING ->
                status.addView(button(R.drawable.ic_check, active = true) {})
            ShellStarter.State.WORKING -> {}
            ShellStarter.State.NEEDS_PAIRING -> status.addView(textButton(tr("Juftlash"), active = true) { ShellStarter.beginPairing(status.context) })
            else -> {
                // NO_WIRELESS, FAILED and IDLE all offer both pairing and starting.
                status.addView(textButton(tr("Juftlash"), false) { ShellStarter.beginPairing(status.context) })
                status.addView(textButton(tr("Yoqish"), true) { ShellStarter.ensure(status.context) })
            }
        }
        content.addView(status)
        content.addView(hint(when (phoneState) {
            ShellStarter.State.RUNNING -> tr("«Ilovalar» ro'yxatidan tanlangan telefon ilovasi o'z oynasida ochiladi. Yordamchi telefon o'chib yonguncha ishlaydi; keyin Wi-Fi ulangan paytda o'zi qayta yoqiladi.")
            ShellStarter.State.WORKING -> tr("Bir necha soniya kuting.")
            ShellStarter.State.NEEDS_PAIRING, ShellStarter.State.IDLE -> tr("Birinchi marta (telefonda, Wi-Fi ulangan holda): «Juftlash»ni bosing → Dasturchi sozlamalari → Simsiz tuzatish (Wireless debugging)ni yoqing → «Qurilmani kod bilan juftlash» → chiqqan 6 xonali kodni TooDrive bildirishnomasiga yozing.")
            ShellStarter.State.NO_WIRELESS -> tr("Telefon Wi-Fi'ga ulangan bo'lsin va Dasturchi sozlamalarida Simsiz tuzatish yoqilgan bo'lsin, keyin «Yoqish»ni bosing. Hali juftlanmagan bo'lsa — «Juftlash».")
            ShellStarter.State.FAILED -> tr("Sabab: {0}", ShellStarter.detail)
        }))

        // Catalogue sites not yet in the panel; each tap adds one.
        content.addView(section(tr("Sayt qo'shish")))
        // Ids of the tiles already on the deck.
        val present = entries.map { it.spec.id }.toSet()
        // Builds a WebTileSpec from each catalogue entry only to get the id it would have, so
        // sites already on the deck are left out.
        val available = DeckConfig.catalog().filter { WebTileSpec(it.title, it.url, it.appPackage).id !in present }
        for (site in available) {
            // Uses the app's icon when one is found. Otherwise row falls back to a badge showing
            // the first letter on the site colour.
            val row = row(appIconOrNull(context, site.appPackage), site.title, color = site.color)
            row.addView(button(R.drawable.ic_add) { DeckStore.addWeb(context, site.title, site.url, site.appPackage) })
            content.addView(row)
        }

        // The address bar is only shown on the phone's own display.
        if ((display?.displayId ?: 0) == Display.DEFAULT_DISPLAY) {
            // A null display counts as 0, the default display. Only the phone's own screen gets
            // the text field; other displays get a hint instead.
            val urlRow = LinearLayout(context).apply { this.orientation = LinearLayout.HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
            // A weight of 1 lets the field take all the width the add button does not use.
            urlRow.addView(address, LinearLayout.LayoutParams(0, dp(context, 60f), 1f))
            urlRow.addView(button(R.drawable.ic_add) { addTyped() })
            content.addView(urlRow, rowParams())
        } else {
            content.addView(hint(tr("Boshqa sayt manzilini yozish uchun telefonda TooDrive'ni oching.")))
        }
    }

    /**
     * On any display other than the phone's own, this section shows only a hint and returns early.
     */
    private fun license() {
        content.addView(section(tr("Litsenziya")))
        if ((display?.displayId ?: 0) != Display.DEFAULT_DISPLAY) {
            content.addView(hint(tr("Litsenziya kalitini telefonda, TooDrive ilovasida kiriting.")))
            return
        }
        val row = row(null, tr("Litsenziya kaliti"))
        // The Open button is highlighted only while no key is stored.
        row.addView(textButton(tr("Ochish"), !License.hasKey) { host.openLicense() })
        content.addView(row)
    }

    private fun guide() {
        content.addView(section(tr("Boshlash")))
        val open = row(null, tr("Yo'riqnoma: mashinaga ulash va ishlatish"))
        open.addView(textButton(tr("Ochish"), true) { host.openGuide() })
        content.addView(open)
        // Lang.code must match one of Lang.choices, or first throws NoSuchElementException.
        val current = Lang.choices.first { it.code == Lang.code }
        val language = row(null, tr("Til: {0}", current.name))
        // The change-language button opens the same guide screen as the row above.
        language.addView(textButton(tr("O'zgartirish"), false) { host.openGuide() })
        content.addView(language)
    }

    private fun addTyped() {
        var url = address.text.toString().trim()
        if (url.isEmpty()) return
        if (!url.startsWith("http://") && !url.startsWith("https://")) url = "https://$url"
        val host = Uri.parse(url).host ?: return
        DeckStore.addWeb(context, host.removePrefix("www."), url, null)
        address.setText("")
    }

    /**
     * An upper-case, spaced, dim heading that starts each section.
     */
    private fun section(text: String) = label(context, 14f, Palette.textDim, bold = true).apply {
        this.text = text
        isAllCaps = true
        letterSpacing = 0.12f
        setPadding(0, dp(context, 12f), 0, dp(context, 8f))
    }

    /**
     * Dim explanatory text, capped at three lines.
     */
    private fun hint(text: String) = label(context, 15f, Palette.textDim).apply {
        this.text = text; maxLines = 3; setPadding(0, dp(context, 4f), 0, dp(context, 8f))
    }

    /** Lets a row be dragged by its grip to a new position; the other rows slide aside. */
    private fun attachDrag(grip: View, row: View, index: Int, rows: List<View>, onDrop: (Int) -> Unit) {
        // Each row's listener has its own start position, captured in this closure.
        var startRawY = 0f
        grip.setOnTouchListener { _, event ->
            val step = row.height + dp(context, 8f)
            when (event.actionMasked) {
                // Marks this row as the one being dragged, stops the ScrollView from taking over
                // the gesture, and lifts the row slightly.
                MotionEvent.ACTION_DOWN -> {
                    startRawY = event.rawY
                    dragRow = row
                    dragTarget = index
                    scroll.requestDisallowInterceptTouchEvent(true)
                    row.animate().scaleX(1.02f).scaleY(1.02f).translationZ(dp(context, 12f).toFloat()).setDuration(120).start()
                    true
                }
                MotionEvent.ACTION_MOVE -> {
                    // Ignores moves when another row owns the drag, or when this row has no height
                    // yet.
                    if (dragRow !== row || step <= 0) return@setOnTouchListener true
                    val dy = event.rawY - startRawY
                    row.translationY = dy
                    // Counts how many rows the finger has crossed. For example, at index 2 with a
                    // step of 84px and a dy of -170, the rounded value is -2, which gives target
                    // 0. The result is clamped to the list.
                    val target = (index + Math.round(dy / step)).coerceIn(0, rows.size - 1)
                    if (target != dragTarget) {
                        dragTarget = target
                        // When moving down, rows index+1 to target slide up one step. When moving
                        // up, rows target to index-1 slide down. All other rows go back to 0. This
                        // only runs when the target changes.
                        rows.forEachIndexed { other, view ->
                            if (view === row) return@forEachIndexed
                            val slide = when {
                                other in (index + 1)..target -> -step
                                other in target until index -> step
                                else -> 0
                            }
                            view.animate().translationY(slide.toFloat()).setDuration(140).start()
                        }
                    }
                    true
                }
                // CANCEL is handled like UP, so a cancelled gesture still commits the position it
                // reached.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    if (dragRow === row) {
                        dragRow = null
                        scroll.requestDisallowInterceptTouchEvent(false)
                        val target = dragTarget
                        // A non-zero offset goes to onDrop. Its callers cause a rebuild, which
                        // replaces the rows, so their translations are not reset here. With no
                        // change, the row animates back into place.
                        if (target != index) onDrop(target - index)
                        else row.animate().translationY(0f).scaleX(1f).scaleY(1f).translationZ(0f).setDuration(140).start()
                    }
                    true
                }
                else -> false
            }
        }
    }

    /**
     * Shared by every grip in both lists, so only one row can be dragged at a time. Events from
     * any other grip are ignored until release.
     */
    private var dragRow: View? = null
    private var dragTarget = 0
    /**
     * The deck section's rows in display order. Each row's drag listener slides its neighbours
     * through this list.
     */
    private val barRows = ArrayList<View>()

    /**
     * A dotted grip whose tag marks it as a drag handle.
     */
    private fun dragHandle() = ImageView(context).apply {
        tag = DRAG_HANDLE
        setImageResource(R.drawable.ic_drag)
        setColorFilter(Palette.textDim)
        scaleType = ImageView.ScaleType.CENTER
    }

    /**
     * A rounded pill button. When active it has an accent fill with dark text. It is at least 56dp
     * wide and has a 10dp gap before it.
     */
    private fun textButton(text: String, active: Boolean, action: () -> Unit) = label(context, 16f, if (active) Palette.bgBottom else Palette.text, bold = true).apply {
        this.text = text
        gravity = Gravity.CENTER
        background = roundRect(if (active) Palette.accent else Color.parseColor("#1FFFFFFF"), dp(context, 28f))
        minWidth = dp(context, 56f)
        setPadding(dp(context, 14f), 0, dp(context, 14f), 0)
        layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, dp(context, 56f)).apply {
            marginStart = dp(context, 10f)
        }
        setOnClickListener { action() }
    }

    /**
     * Every row is 76dp tall with an 8dp gap below it. attachDrag relies on that gap when it
     * computes step.
     */
    private fun rowParams() = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(context, 76f)).apply {
        bottomMargin = dp(context, 8f)
    }

    /**
     * A rounded row. A drawable icon takes precedence. If there is no icon and color is non-zero,
     * a first-letter badge is shown; otherwise there is no leading view. The title has weight 1,
     * so buttons added later line up at the right edge.
     */
    private fun row(icon: Drawable?, title: String, tintIcon: Boolean = false, color: Int = 0) = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        background = roundRect(Palette.header, dp(context, 20f))
        setPadding(dp(context, 4f), 0, dp(context, 10f), 0)
        layoutParams = rowParams()
        val size = dp(context, 44f)
        if (icon != null) {
            addView(ImageView(context).apply {
                setImageDrawable(icon)
                if (tintIcon) setColorFilter(Palette.text)
            }, LinearLayout.LayoutParams(size, size))
        } else if (color != 0) {
            addView(label(context, 20f, Palette.text, bold = true).apply {
                text = title.take(1)
                gravity = Gravity.CENTER
                background = roundRect(color, dp(context, 12f))
            }, LinearLayout.LayoutParams(size, size))
        }
        addView(label(context, 19f, Palette.text, bold = true).apply {
            text = title; maxLines = 1
            setPadding(dp(context, 14f), 0, 0, 0)
        }, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
    }

    /**
     * A 56dp round icon button. When disabled it is drawn at quarter opacity and gets no click
     * listener and no springy effect.
     */
    private fun button(icon: Int, active: Boolean = false, enabled: Boolean = true, action: () -> Unit) =
        ImageView(context).apply {
            setImageResource(icon)
            setColorFilter(if (active) Palette.bgBottom else Palette.text)
            setPadding(dp(context, 15f), dp(context, 15f), dp(context, 15f), dp(context, 15f))
            background = GradientDrawable().apply {
                shape = GradientDrawable.OVAL
                setColor(if (active) Palette.accent else Color.parseColor("#1FFFFFFF"))
            }
            alpha = if (enabled) 1f else 0.25f
            layoutParams = LinearLayout.LayoutParams(dp(context, 56f), dp(context, 56f)).apply {
                marginStart = dp(context, 10f)
            }
            if (enabled) {
                setOnClickListener { action() }
                springy(this)
            }
        }
}
