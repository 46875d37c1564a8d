package com.zenvonia.toodrive.deck

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.zenvonia.toodrive.widgets.WidgetBindActivity
import com.zenvonia.toodrive.widgets.WidgetHub
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.zenvonia.toodrive.descendants

@RunWith(RobolectricTestRunner::class)
class HomeViewTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    private fun deck(): DeckView {
        Prefs.setGuideSeen(activity)
        return DeckView(activity).also { activity.setContentView(it); shadowOf(Looper.getMainLooper()).idle() }
    }

    private fun slots(deck: DeckView) = descendants(deck).filterIsInstance<WidgetSlot>()

    @Test
    fun homeShowsTheDefaultBuiltInsAndFollowsHomeLayout() {
        val deck = deck()
        assertTrue(descendants(deck).any { it is HomeView })
        assertEquals(listOf(0, 1, 2, 3), slots(deck).map { it.slot })
        assertTrue(slots(deck).all { it.filled })
        assertEquals(listOf("car:speed", "car:energy", "car:trip", "car:compass"), (0..3).map { WidgetHub.builtin(activity, it) })

        HomeLayout.setHidden(activity, "slot0", true)
        HomeLayout.setSize(activity, "slot1", 2)
        assertEquals(listOf(1, 2, 3), slots(deck).map { it.slot })
        assertEquals(2f, (slots(deck).first().layoutParams as LinearLayout.LayoutParams).weight)
    }

    @Test
    fun pickingABuiltInFillsTheEmptySlot() {
        val deck = deck()
        WidgetHub.clear(activity, 2)
        val slot = slots(deck).single { it.slot == 2 }
        assertFalse(slot.filled)
        descendants(slot).first { it.hasOnClickListeners() }.performClick()
        val choice = Builtins.list(activity).first { it.key == "car:trip" }
        descendants(deck).filterIsInstance<TextView>().first { it.text.toString() == choice.title }.let { (it.parent as View).performClick() }
        assertEquals("car:trip", WidgetHub.builtin(activity, 2))
        assertTrue(slots(deck).single { it.slot == 2 }.filled)
    }

    @Test
    fun bindingWithoutAnIdFinishesAndChangesNothing() {
        WidgetHub.applyDefaults(activity)
        val before = (0..3).map { WidgetHub.builtin(activity, it) to WidgetHub.slotId(activity, it) }
        val bind = Robolectric.buildActivity(WidgetBindActivity::class.java).setup().get()
        assertTrue(bind.isFinishing)
        assertEquals(before, (0..3).map { WidgetHub.builtin(activity, it) to WidgetHub.slotId(activity, it) })
    }
}
