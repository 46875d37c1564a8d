/*
 * Holds a fixed catalog of app categories and turns its entries into tile specs. offered picks the
 * entries to show for a group: the installed ones, or the ones with a web URL when none is
 * installed. installed decides this by whether an icon resolves for the package. spec then maps
 * each chosen entry to a web tile when it has a URL, and to an app tile otherwise.
 */
package com.zenvonia.toodrive.deck

import android.content.Context

/** Каталог приложений по категориям. Для приложения с веб-ссылкой предлагается WebTileSpec,
 *  без ссылки — AppTileSpec. Неустановленное предлагаем лишь там, где есть веб-ссылка. */
object Catalog {

    /**
     * Groups and their apps keep declaration order. The single and pinned flags are only stored
     * here. Yandex Navigator has no url, so it can be offered only when it is installed.
     */
    val groups = listOf(
        CatalogGroup("Xarita", single = true, pinned = true, apps = listOf(
            CatalogApp("Yandex Maps", "ru.yandex.yandexmaps", "https://yandex.com/maps/"),
            CatalogApp("Yandex Navigator", "ru.yandex.yandexnavi", null),
            CatalogApp("Google Maps", "com.google.android.apps.maps", "https://www.google.com/maps?force=pwa"),
            CatalogApp("Waze", "com.waze", "https://www.waze.com/live-map"),
            CatalogApp("2GIS", "ru.dublgis.dgismobile", "https://2gis.uz/"),
        )),
        CatalogGroup("Video", single = false, pinned = true, apps = listOf(
            CatalogApp("YouTube", "com.google.android.youtube", "https://m.youtube.com/"),
        )),
        CatalogGroup("Musiqa", single = false, pinned = false, apps = listOf(
            CatalogApp("Yandex Music", "ru.yandex.music", "https://music.yandex.ru/"),
            CatalogApp("Spotify", "com.spotify.music", "https://open.spotify.com/"),
            CatalogApp("YT Music", "com.google.android.apps.youtube.music", "https://music.youtube.com/"),
        )),
        CatalogGroup("Messenjer", single = false, pinned = false, apps = listOf(
            CatalogApp("Telegram", "org.telegram.messenger", "https://web.telegram.org/a/"),
            CatalogApp("WhatsApp", "com.whatsapp", "https://web.whatsapp.com/"),
        )),
    )

    /**
     * An app counts as installed exactly when appIconOrNull returns non-null for its package.
     */
    fun installed(context: Context, app: CatalogApp): Boolean =
        appIconOrNull(context, app.appPackage) != null

    /** Приложения, которые реально предложить в группе: если установлены — только они;
     *  нет — те, у которых есть веб-ссылка. */
    fun offered(context: Context, group: CatalogGroup): List<CatalogApp> {
        val all = group.apps
        // Filtering keeps catalog order.
        val present = all.filter { installed(context, it) }
        // ifEmpty returns present unchanged when it has items. Example for Xarita: if only Waze is
        // installed, the result is [Waze]; if none is installed, it is the four entries with a
        // url, without Yandex Navigator.
        return present.ifEmpty { all.filter { it.url != null } }
    }

    /** Спецификация плитки: есть ссылка → веб-плитка; иначе — плитка приложения. */
    fun spec(app: CatalogApp): TileSpec =
        when {
            // An entry with a url becomes a web tile even if its app is installed; the package is
            // still passed along.
            app.url != null -> WebTileSpec(app.title, app.url, app.appPackage)
            else -> AppTileSpec(app.title, app.appPackage)
        }
}
