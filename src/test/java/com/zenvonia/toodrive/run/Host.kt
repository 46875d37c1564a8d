/*
 * Plays the host's part for the README's start commands (not a test; surefire runs it only when
 * named with -Dtest): the phone starts MainActivity, the car starts the CarAppService's session
 * through androidx.car.app:app-testing. Each saves what its screen shows as a PNG and prints its path.
 */
package com.zenvonia.toodrive.run

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.PixelFormat
import android.media.ImageReader
import android.os.Looper
import android.view.Display
import android.view.View
import android.view.WindowManagerGlobal
import androidx.car.app.HandshakeInfo
import androidx.car.app.OnDoneCallback
import androidx.car.app.SurfaceContainer
import androidx.car.app.navigation.model.NavigationTemplate
import androidx.car.app.testing.ScreenController
import androidx.car.app.testing.SessionController
import androidx.car.app.testing.TestAppManager
import androidx.car.app.testing.TestCarContext
import androidx.car.app.testing.TestScreenManager
import androidx.car.app.versioning.CarAppApiLevels
import androidx.lifecycle.Lifecycle
import com.zenvonia.toodrive.MainActivity
import com.zenvonia.toodrive.car.TooDriveCarService
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w800dp-h400dp-land")
class Host {
    private fun run(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun save(view: View, name: String) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target", name).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }

    @Test
    fun phone() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("preview")?.let { intent.putExtra(MainActivity.EXTRA_PREVIEW, it) }
        System.getProperty("taps")?.let { intent.putExtra(MainActivity.EXTRA_TAPS, it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        run(if (intent.hasExtra(MainActivity.EXTRA_PREVIEW)) 10 else 3)
        save(activity.window.decorView, "phone.png")
        activity.getExternalFilesDir(null)?.listFiles()?.forEach { println("saved $it") }
    }

    @Test
    fun car() {
        val car = TestCarContext.createCarContext(RuntimeEnvironment.getApplication())
        car.updateHandshakeInfo(HandshakeInfo(car.packageName, CarAppApiLevels.LEVEL_7))
        SessionController(TooDriveCarService.DeckSession(), car, Intent()).moveToState(Lifecycle.State.RESUMED)
        val screen = car.getCarService(TestScreenManager::class.java).top
        ScreenController(screen).moveToState(Lifecycle.State.RESUMED)
        val reader = ImageReader.newInstance(1280, 720, PixelFormat.RGBA_8888, 2)
        car.getCarService(TestAppManager::class.java).surfaceCallback!!
            .onSurfaceAvailable(SurfaceContainer(reader.surface, 1280, 720, 160))
        run(3)
        val cycle = (screen.onGetTemplate() as NavigationTemplate).actionStrip!!.actions.single()
        repeat(Integer.getInteger("cycles", 1)) { cycle.onClickDelegate!!.sendClick(object : OnDoneCallback {}); run(1) }
        val shown = WindowManagerGlobal.getInstance().windowViews.last { it.display?.displayId != Display.DEFAULT_DISPLAY }
        save(shown, "car.png")
    }
}
