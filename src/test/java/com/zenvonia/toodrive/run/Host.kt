/*
 * Plays the host's part for the README's start commands (not a test; surefire runs it only when
 * named with -Dtest): the phone starts MainActivity, the car starts the CarAppService's session
 * through androidx.car.app:app-testing. Each saves what its screen shows as a PNG and prints its path.
 */
package com.zenvonia.toodrive.run

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.Display
import android.view.View
import android.view.WindowManagerGlobal
import androidx.car.app.OnDoneCallback
import androidx.car.app.navigation.model.NavigationTemplate
import com.zenvonia.toodrive.MainActivity
import com.zenvonia.toodrive.startCar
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
    /**
     * This advances the main looper's clock by the given seconds and runs the tasks that fall due.
     */
    private fun run(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    private fun save(view: View, name: String) {
        // Bitmap.createBitmap rejects a zero size, so an unlaid view still yields a 1 × 1 image.
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // "target" is resolved against the working directory.
        val file = File("target", name).absoluteFile
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved $file")
    }

    @Test
    fun phone() {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        // The "preview" and "taps" system properties become intent extras only when set.
        System.getProperty("preview")?.let { intent.putExtra(MainActivity.EXTRA_PREVIEW, it) }
        System.getProperty("taps")?.let { intent.putExtra(MainActivity.EXTRA_TAPS, it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        // A preview gets 10 s of looper time, and other runs get 3 s.
        run(if (intent.hasExtra(MainActivity.EXTRA_PREVIEW)) 10 else 3)
        save(activity.window.decorView, "phone.png")
        // This also prints each file the activity wrote to its external files directory.
        activity.getExternalFilesDir(null)?.listFiles()?.forEach { println("saved $it") }
    }

    @Test
    fun car() {
        val (_, screen) = startCar(1280, 720, 160)
        run(3)
        // The navigation template's action strip must hold exactly one action, or single throws.
        val cycle = (screen.onGetTemplate() as NavigationTemplate).actionStrip!!.actions.single()
        // The "cycles" property (default 1) sets how many clicks are sent, each followed by 1 s of
        // looper time.
        repeat(Integer.getInteger("cycles", 1)) { cycle.onClickDelegate!!.sendClick(object : OnDoneCallback {}); run(1) }
        // The last window on a display other than the default is taken as the car's screen.
        val shown = WindowManagerGlobal.getInstance().windowViews.last { it.display?.displayId != Display.DEFAULT_DISPLAY }
        save(shown, "car.png")
    }
}
