package com.zenvonia.toodrive.deck

import android.app.Activity
import android.widget.TextView
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import com.zenvonia.toodrive.descendants

@RunWith(RobolectricTestRunner::class)
class AppChooserTest {
    @Test
    fun oneMapButAsManyOfTheRestAsWished() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val chooser = AppChooser(activity)
        val pill = { title: String -> descendants(chooser).filterIsInstance<TextView>().first { it.text.toString() == title } }
        assertTrue(DeckStore.has(activity, "ru.yandex.yandexmaps"))

        pill("Google Maps").performClick()
        assertTrue(DeckStore.has(activity, "com.google.android.apps.maps"))
        assertFalse(DeckStore.has(activity, "ru.yandex.yandexmaps"))

        pill("Spotify").performClick()
        assertTrue(DeckStore.has(activity, "com.spotify.music"))
        assertTrue(DeckStore.has(activity, "ru.yandex.music"))

        pill("Spotify").performClick()
        assertFalse(DeckStore.has(activity, "com.spotify.music"))
    }
}
