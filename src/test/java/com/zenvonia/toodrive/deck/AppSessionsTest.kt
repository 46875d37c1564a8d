package com.zenvonia.toodrive.deck

import android.app.Activity
import android.graphics.SurfaceTexture
import android.view.Surface
import android.view.View
import android.widget.TextView
import com.zenvonia.toodrive.RecordingHelper
import com.zenvonia.toodrive.connect
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.shell.ShellLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AppSessionsTest {
    private val helper = RecordingHelper()

    private fun hint(window: AppWindow) = (0 until window.childCount).map(window::getChildAt).filterIsInstance<TextView>().single()

    @Test
    fun appWindowShowsTheHintUntilTheHelperComesThenASecondWindowDisplacesTheFirst() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = AppWindow(activity, "com.example.maps")
        activity.setContentView(first)
        first.setActive(true)
        first.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
        assertEquals(View.VISIBLE, hint(first).visibility)

        connect(activity, helper)
        assertTrue(ShellLink.connected)
        assertEquals(View.GONE, hint(first).visibility)
        assertTrue(AppSessions.shownOn("com.example.maps", first))

        val second = AppWindow(activity, "com.example.maps")
        assertTrue(AppSessions.show("com.example.maps", second, Surface(SurfaceTexture(false)), 320, 240, 160))
        assertEquals(listOf("com.example.maps"), helper.opened)
        assertFalse(AppSessions.shownOn("com.example.maps", first))
        assertEquals(View.VISIBLE, hint(first).visibility)
        assertEquals(tr("Ilova boshqa ekranda ko'rsatilmoqda.\nShu yerda ko'rish uchun bosing."), hint(first).text.toString())
    }
}
