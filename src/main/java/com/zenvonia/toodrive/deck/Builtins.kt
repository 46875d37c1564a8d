/*
 * Builds the catalogue of built-in home-screen widgets, maps a widget key back to a title, and
 * creates the view for a key. list() puts message entries first: one for each hard-coded messaging
 * package whose icon loads, then one for each further package seen in NotifyStore notes. After
 * those come fixed car, media, weather and phone entries with accent-tinted icons. Message keys
 * are "chat:" plus a package name, and create() uses that same prefix to hand the package to
 * ChatWidget. title() looks in list() first, falls back to the package label, and finally returns
 * the raw key.
 */
package com.zenvonia.toodrive.deck

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.View

import com.zenvonia.toodrive.R
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.notify.NotifyStore

/** Bosh ekranda "Qo'shish"dan tanlanadigan ichki vidjetlar ro'yxati. */
object Builtins {
    /** Xabar vidjeti uchun ma'lum ilovalar va ularning nomlari. */
    private val chatApps = listOf(
        "org.telegram.messenger" to "Telegram",
        "com.whatsapp" to "WhatsApp",
        "com.instagram.android" to "Instagram",
        "com.google.android.gm" to "Gmail",
        "com.google.android.apps.messaging" to "Messages",
        "com.samsung.android.messaging" to "Messages",
        "com.facebook.orca" to "Messenger",
        "com.viber.voip" to "Viber",
        "com.discord" to "Discord",
        "com.Slack" to "Slack",
        "com.zhiliaoapp.musically" to "TikTok",
        "com.linkedin.android" to "LinkedIn",
    )

    /** Ichki vidjetlar ro'yxati. Ma'lum chat ilovalaridan tashqari, bildirishnomasi bor va
     * belgisi topilgan boshqa ilovalar uchun ham xabar vidjeti qo'shiladi. */
    fun list(context: Context): List<Builtin> {
        val out = mutableListOf<Builtin>()
        // A package whose icon comes back null gets no entry.
        for ((pkg, title) in chatApps) {
            val icon = appIconOrNull(context, pkg) ?: continue // o'rnatilmagan ilovaga qo'shib bo'lmaydi
            out.add(Builtin("chat:$pkg", title, tr("Oxirgi xabarlar"), icon))
        }
        // bildirishnomasi bor, lekin qattiq ro'yxatga kirmagan ilovalar ham
        val known = chatApps.map { it.first }.toSet()
        // distinct() collapses repeated notes, and known removes listed packages, even uninstalled
        // ones. So notes from A, A and a listed B give only A here, and no package is added twice.
        for (pkg in NotifyStore.notes.map { it.packageName }.distinct().filter { it !in known }) {
            val icon = appIconOrNull(context, pkg) ?: continue
            // getApplicationInfo throws for a package that is not installed; that package is then
            // skipped rather than shown with a blank title.
            val title = try {
                val pm = context.packageManager
                pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
            } catch (_: Exception) {
                continue
            }
            out.add(Builtin("chat:$pkg", title, tr("Oxirgi bildirishnomalar"), icon))
        }
        // These fixed entries are always appended after the message entries, whatever apps are
        // installed.
        out += listOf(
            Builtin("car:speed", tr("Tezlik"), tr("Mashinaning tezlik o'lchagichi"),
                tinted(context, R.drawable.ic_bolt)),
            Builtin("car:energy", tr("Yoqilg'i / batareya"), tr("Darajasi, qolgan yurish masofasi, yoqilg'i turi"),
                tinted(context, R.drawable.ic_bolt)),
            Builtin("car:trip", tr("Bosib o'tilgan masofa"), tr("Odometr va yo'l to'lovi kartasi holati"),
                tinted(context, R.drawable.ic_clock)),
            Builtin("car:compass", tr("Kompas"), tr("Yo'nalish va tezlanish (g)"),
                tinted(context, R.drawable.ic_globe)),
            Builtin("car", tr("Avtomobil (qisqa)"), tr("Tezlik, yoqilg'i, masofa bitta kartada"),
                tinted(context, R.drawable.ic_bolt)),
            Builtin("music", tr("Musiqa"), tr("YouTube, Spotify va boshqalarda ijro etilayotgan narsa"),
                tinted(context, R.drawable.ic_play)),
            Builtin("uv", tr("UV indeks"), tr("Hozirgi daraja va 12 soatlik prognoz"),
                tinted(context, R.drawable.ic_bolt)),
            Builtin("weather", tr("Ob-havo"), tr("Hozirgi harorat va 12 soatlik prognoz"),
                tinted(context, R.drawable.ic_cloud)),
            Builtin("phone", tr("Telefon"), tr("Batareya quvvati va harorati"),
                tinted(context, R.drawable.ic_bolt)),
        )
        return out
    }

    /** Vidjet sarlavhasi — kalit orqali (ichki yoki paketning yorliq nomi). */
    fun title(context: Context, key: String): String {
        // An exact key match wins, so a listed chat app gets its title from chatApps rather than
        // the system label; each call rebuilds the whole list, including icon loads.
        list(context).firstOrNull { it.key == key }?.title?.let { return it }
        // ichki bo'lmagan kalit — paket nomidan undagi yorliqni ol
        val pkg = key.removePrefix("chat:")
        return try {
            val pm = context.packageManager
            pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString()
        } catch (_: Exception) {
            key
        }
    }

    /** Ichki vidjetni yaratadi; noma'lum kalit bo'lsa null. */
    fun create(context: Context, key: String): View? = when {
        // The prefix test comes first, so any "chat:" key yields a ChatWidget, even for a package
        // that list() would leave out.
        key.startsWith("chat:") -> ChatWidget(context, key.removePrefix("chat:"))
        key == "car:speed" -> SpeedWidget(context)
        key == "car:energy" -> EnergyWidget(context)
        key == "car:trip" -> TripWidget(context)
        key == "car:compass" -> CompassWidget(context)
        key == "car" -> CarWidget(context)
        key == "music" -> MusicWidget(context)
        key == "uv" -> UvWidget(context)
        key == "weather" -> WeatherWidget(context)
        key == "phone" -> PhoneWidget(context)
        else -> null
    }

    /**
     * mutate() keeps the tint from spreading to other drawables loaded from the same resource that
     * share its state.
     */
    private fun tinted(context: Context, res: Int): Drawable? =
        context.getDrawable(res)?.mutate()?.apply {
            setTint(Palette.accent)
        }
}
