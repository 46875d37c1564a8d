package com.zenvonia.toodrive

import android.app.Activity
import android.content.pm.ActivityInfo
import android.graphics.SurfaceTexture
import android.os.Looper
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.WindowManagerGlobal
import android.widget.TextView
import androidx.car.app.OnDoneCallback
import androidx.car.app.navigation.model.NavigationTemplate
import com.zenvonia.toodrive.car.CarPreview
import com.zenvonia.toodrive.deck.AppWindow
import com.zenvonia.toodrive.deck.DeckView
import com.zenvonia.toodrive.deck.DeckStore
import com.zenvonia.toodrive.deck.GuideView
import com.zenvonia.toodrive.deck.Prefs
import com.zenvonia.toodrive.deck.TileView
import com.zenvonia.toodrive.lang.tr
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

    private fun startDeck(): Activity {
        Prefs.setGuideSeen(RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    private fun pressBack(activity: Activity) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
    }

    @Test
    fun launcherOpensTheGuideOnFirstStartAndTheDeckAfterItWasSeen() {
        val first = Robolectric.buildActivity(MainActivity::class.java).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(descendants(first.get().window.decorView).any { it is GuideView })
        first.destroy()

        val views = descendants(startDeck().window.decorView)
        assertFalse(views.any { it is GuideView })
        assertTrue(views.filterIsInstance<TileView>().single { it.main }.spec.id == "home")
    }

    @Test
    fun backGoesToThePhoneAppInTheMainTileAndWithHomeAsMainLeaves() {
        val activity = startDeck()
        val helper = RecordingHelper()
        connect(activity, helper)
        val deck = descendants(activity.window.decorView).filterIsInstance<DeckView>().single()
        deck.launchApp("com.example.maps", "Maps")
        shadowOf(Looper.getMainLooper()).idle()
        val main = descendants(deck).filterIsInstance<TileView>().single { it.main }
        descendants(main).filterIsInstance<AppWindow>().single().onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
        assertEquals(listOf("com.example.maps"), helper.opened)
        pressBack(activity)
        assertEquals(listOf(KeyEvent.KEYCODE_BACK), helper.keys)
        assertFalse(activity.isFinishing)

        deck.openHome()
        shadowOf(Looper.getMainLooper()).idle()
        pressBack(activity)
        assertEquals(1, helper.keys.size)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun landscapeSwitchInTheSettingsTileTurnsTheRunningActivity() {
        val activity = startDeck()
        val toggle = {
            val title = descendants(activity.window.decorView).filterIsInstance<TextView>()
                .single { it.text.toString() == tr("Telefonda mashina ko'rinishi (yotiq ekran)") }
            (title.parent as ViewGroup).let { it.getChildAt(it.childCount - 1) }.performClick()
        }
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        toggle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.requestedOrientation)
        toggle()
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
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
