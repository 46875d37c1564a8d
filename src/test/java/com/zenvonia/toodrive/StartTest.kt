package com.zenvonia.toodrive

import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.car.app.OnDoneCallback
import androidx.car.app.navigation.model.NavigationTemplate
import com.zenvonia.toodrive.car.CarPreview
import com.zenvonia.toodrive.deck.DeckStore
import com.zenvonia.toodrive.deck.GuideView
import com.zenvonia.toodrive.deck.Prefs
import com.zenvonia.toodrive.deck.TileView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun windows() = WindowManagerGlobal.getInstance().windowViews.flatMap(::descendants)

    @Test
    fun launcherOpensTheGuideOnFirstStartAndTheDeckAfterItWasSeen() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(descendants(first.get().window.decorView).any { it is GuideView })
        first.destroy()

        Prefs.setGuideSeen(RuntimeEnvironment.getApplication())
        val next = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        val views = descendants(next.get().window.decorView)
        assertFalse(views.any { it is GuideView })
        assertTrue(views.filterIsInstance<TileView>().single { it.main }.spec.id == "home")
    }

    @Test
    fun carSessionsCycleActionPromotesTheNextDockEntry() {
        val (car, screen) = startCar(800, 480, 160)
        shadowOf(Looper.getMainLooper()).idle()
        val main = { windows().filterIsInstance<TileView>().single { it.main }.spec.id }
        assertEquals("home", main())

        val template = screen.onGetTemplate() as NavigationTemplate
        val cycle = template.actionStrip!!.actions.single()
        cycle.onClickDelegate!!.sendClick(object : OnDoneCallback {})
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(DeckStore.entries(car)[1].spec.id, main())
    }

    @Test
    fun carPreviewWithABadSpecCreatesNothing() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val before = windows().size
        CarPreview(activity).start("1280x720", null)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(before, windows().size)
        assertNotEquals(0, before)
    }
}
