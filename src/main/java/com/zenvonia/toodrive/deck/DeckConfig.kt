package com.zenvonia.toodrive.deck

import android.graphics.Color

/** The app-catalog available to deck tiles. */
object DeckConfig {

    /** Shortcuts with their web address, colour and app package. */
    fun webShortcuts(): List<WebShortcut> = listOf(
        WebShortcut("YouTube", "https://m.youtube.com/", Color.parseColor("#E53935"), "com.google.android.youtube"),
        WebShortcut("YT Music", "https://music.youtube.com/", Color.parseColor("#C62828"), "com.google.android.apps.youtube.music"),
        WebShortcut("Maps", "https://www.google.com/maps?force=pwa", Color.parseColor("#2E7D32"), "com.google.android.apps.maps"),
        WebShortcut("Telegram", "https://web.telegram.org/a/", Color.parseColor("#1E88E5"), "org.telegram.messenger"),
        WebShortcut("Yandex Music", "https://music.yandex.com/", Color.parseColor("#F9A825"), "ru.yandex.music"),
        WebShortcut("Google", "https://www.google.com/", Color.parseColor("#5E35B1"), "com.google.android.googlequicksearchbox")
    )

    /** The web shortcuts followed by further apps. */
    fun catalog(): List<WebShortcut> = webShortcuts() + listOf(
        WebShortcut("WhatsApp", "https://web.whatsapp.com/", Color.parseColor("#2E7D32"), "com.whatsapp"),
        WebShortcut("Instagram", "https://www.instagram.com/", Color.parseColor("#C2185B"), "com.instagram.android"),
        WebShortcut("Spotify", "https://open.spotify.com/", Color.parseColor("#1DB954"), "com.spotify.music"),
        WebShortcut("Yandex Maps", "https://yandex.com/maps/", Color.parseColor("#E53935"), "ru.yandex.yandexmaps"),
        WebShortcut("2GIS", "https://2gis.uz/", Color.parseColor("#43A047"), "ru.dublgis.dgismobile")
    )
}
