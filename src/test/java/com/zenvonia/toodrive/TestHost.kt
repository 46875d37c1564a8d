/*
 * What the tests and the start runner (run/Host.kt) share: walking a view tree, starting the
 * car session through androidx.car.app:app-testing with a surface of the given size, and a shell
 * helper stand-in handed to the app as the real helper hands its binder.
 */
package com.zenvonia.toodrive

import android.content.Context
import android.content.Intent
import android.graphics.PixelFormat
import android.media.ImageReader
import android.os.Bundle
import android.os.IBinder
import android.os.Looper
import android.view.MotionEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.car.app.HandshakeInfo
import androidx.car.app.Screen
import androidx.car.app.SurfaceContainer
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.car.app.versioning.CarAppApiLevels
import androidx.lifecycle.Lifecycle
import com.zenvonia.toodrive.car.TooDriveCarService
import com.zenvonia.toodrive.shell.IShellHelper
import com.zenvonia.toodrive.shell.ShellLink
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

fun descendants(view: View): List<View> =
    listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { descendants(view.getChildAt(it)) } else emptyList()

/** Starts the car app's session and screen, and hands its surface callback a width x height surface. */
fun startCar(width: Int, height: Int, dpi: Int): Pair<TestCarContext, Screen> {
    val car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
    car.updateHandshakeInfo(HandshakeInfo(car.packageName, CarAppApiLevels.LEVEL_7))
    SessionController(TooDriveCarService.DeckSession(), car, Intent()).moveToState(Lifecycle.State.RESUMED)
    val screen = car.getCarService(TestScreenManager::class.java).top
    ScreenController(screen).moveToState(Lifecycle.State.RESUMED)
    val reader = ImageReader.newInstance(width, height, PixelFormat.RGBA_8888, 2)
    car.getCarService(TestAppManager::class.java).surfaceCallback!!
        .onSurfaceAvailable(SurfaceContainer(reader.surface, width, height, dpi))
    return car to screen
}

/** A shell helper that answers each open with a new display id and records the opened apps and the keys. */
class RecordingHelper : IShellHelper.Stub() {
    val opened = mutableListOf<String>()
    val keys = mutableListOf<Int>()
    override fun version() = 6
    override fun attach(dummy: IBinder?) {}
    override fun open(surface: Surface?, width: Int, height: Int, density: Int, pkg: String): Int { opened += pkg; return opened.size }
    override fun resize(displayId: Int, surface: Surface?, width: Int, height: Int, density: Int) {}
    override fun detach(displayId: Int) {}
    override fun touch(displayId: Int, ev: MotionEvent?) {}
    override fun key(displayId: Int, keyCode: Int) { keys += keyCode }
    override fun close(displayId: Int) {}
}

/** Broadcasts the helper's binder as the helper does, and lets the app take it. */
fun connect(context: Context, helper: IShellHelper.Stub) {
    val bundle = Bundle().apply { putBinder(ShellLink.EXTRA_BINDER, helper) }
    context.sendBroadcast(Intent(ShellLink.ACTION).putExtra(ShellLink.EXTRA_BINDER, bundle))
    shadowOf(Looper.getMainLooper()).idle()
}
