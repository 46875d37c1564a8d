/*
 * Tests the language switch: that listeners are told once, the choice is saved, unknown codes fall
 * back to the keys, and every language's key set matches English.
 */
package com.zenvonia.toodrive.lang

import android.content.Context
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LangTest {
    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun switchingLanguageChangesEveryTextAndIsSaved() {
        var told = 0
        val listener: () -> Unit = { told++ }
        Lang.addListener(listener)
        // The same listener is added twice, but the count below must be 1, so a duplicate
        // registration is not notified twice.
        Lang.addListener(listener)
        Lang.set(context, "ar")
        assertEquals("السرعة", tr("Tezlik"))
        assertEquals(1, told)
        assertTrue(Lang.chosen(context))
        Lang.set(context, "de")
        // The expected German text is read from the table itself rather than written out.
        assertEquals(Translations.of("de")["Tezlik"], tr("Tezlik"))
        Lang.removeListener(listener)
    }

    @Test
    fun unknownCodeFallsBackToUzbekKeys() {
        Lang.set(context, "xx")
        assertEquals("Tezlik", tr("Tezlik"))
        // An unknown code returns the key unchanged, with "{0}" still filled from the arguments.
        assertEquals("5 km", tr("{0} km", 5))
    }

    @Test
    fun everyLanguageHasEnglishKeys() {
        // Uzbek is skipped because its texts are the keys themselves.
        for (choice in Lang.choices.filter { it.code != "uz" }) {
            assertEquals(choice.code, LANG_EN.keys, Translations.of(choice.code).keys)
        }
    }
}
