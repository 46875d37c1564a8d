package com.zenvonia.toodrive.deck

import android.app.Activity
import android.content.Intent
import android.graphics.SurfaceTexture
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.widget.TextView
import com.zenvonia.toodrive.lang.tr
import com.zenvonia.toodrive.shell.IShellHelper
import com.zenvonia.toodrive.shell.ShellLink
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppSessionsTest {
    /** A helper that answers each open with a new display id. */
    private val opened = mutableListOf<String>()
    private val helper = object : IShellHelper.Stub() {
        override fun version() = 6
        override fun attach(dummy: IBinder?) {}
        override fun open(surface: Surface?, width: Int, height: Int, flags: Int, pkg: String): Int { opened += pkg; return opened.size }
        override fun resize(displayId: Int, surface: Surface?, width: Int, height: Int, density: Int) {}
        override fun detach(displayId: Int) {}
        override fun touch(displayId: Int, ev: MotionEvent?) {}
        override fun key(displayId: Int, keyCode: Int) {}
        override fun close(displayId: Int) {}
    }

    private fun hint(window: AppWindow) = (0 until window.childCount).map(window::getChildAt).filterIsInstance<TextView>().single()

    @Test
    fun appWindowShowsTheHintUntilTheHelperComesThenASecondWindowDisplacesTheFirst() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val first = AppWindow(activity, "com.example.maps")
        activity.setContentView(first)
        first.setActive(true)
        first.onSurfaceTextureAvailable(SurfaceTexture(false), 640, 480)
        assertEquals(View.VISIBLE, hint(first).visibility)

        val bundle = Bundle().apply { putBinder(ShellLink.EXTRA_BINDER, helper) }
        activity.sendBroadcast(Intent(ShellLink.ACTION).putExtra(ShellLink.EXTRA_BINDER, bundle))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(ShellLink.connected)
        assertEquals(View.GONE, hint(first).visibility)
        assertTrue(AppSessions.shownOn("com.example.maps", first))

        val second = AppWindow(activity, "com.example.maps")
        assertTrue(AppSessions.show("com.example.maps", second, Surface(SurfaceTexture(false)), 320, 240, 160))
        assertEquals(listOf("com.example.maps"), opened)
        assertFalse(AppSessions.shownOn("com.example.maps", first))
        assertEquals(View.VISIBLE, hint(first).visibility)
        assertEquals(tr("Ilova boshqa ekranda ko'rsatilmoqda.\nShu yerda ko'rish uchun bosing."), hint(first).text.toString())
    }
}
