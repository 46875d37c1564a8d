/*
 * What the tests and the start runner (run/Host.kt) share: walking a view tree, and starting the
 * car session through androidx.car.app:app-testing with a surface of the given size.
 */
package com.zenvonia.toodrive

import android.content.Intent
import android.graphics.PixelFormat
import android.media.ImageReader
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
import org.robolectric.RuntimeEnvironment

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
