/*
 * Tests the licence screen when the trial is spent. The view shows the trial-over title and a
 * full-width key field. Submitting a key that the loopback licence server rejects shows the
 * translated refusal, keeps the app locked and stores no key. The close control runs the callback
 * passed to the view.
 */
package com.zenvonia.toodrive.license

import android.app.Activity
import android.content.Context
import android.os.Looper
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.zenvonia.toodrive.lang.tr
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubs.LicenseServer
import com.zenvonia.toodrive.descendants

@RunWith(RobolectricTestRunner::class)
class LicenseViewTest {
    /**
     * The server answers 404 ResourceNotFound to every request and points "toodrive.polar.api" at
     * itself until closed.
     */
    private val server = LicenseServer()

    @After
    fun stop() = server.close()

    @Test
    fun typingAKeyShowsTheServersRefusalAndStaysLocked() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.getSharedPreferences("toodrive.license", Context.MODE_PRIVATE).edit()
            .putLong("trialUsed", License.TRIAL_MS).commit()
        License.load(activity)
        var closed = false
        val view = LicenseView(activity) { closed = true }
        activity.setContentView(view)
        // This is a lambda, so each call walks the current view tree, including views added after
        // the click.
        val texts = { descendants(view).filterIsInstance<TextView>() }
        assertTrue(texts().any { it.text.toString() == lockTitle(License.Reason.TRIAL_OVER) })

        // EditText extends TextView, so the key field is found among the same texts.
        val field = texts().filterIsInstance<EditText>().single()
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, field.layoutParams.width)
        assertEquals(tr("Litsenziya kaliti"), field.hint.toString())
        field.setText("TOODRIVE-0000-KEY")
        texts().single { it.text.toString() == tr("Faollashtirish") }.performClick()
        val refusal = tr("Bunday kalit topilmadi. Uni xatdan to'liq ko'chirib, qayta urining.")
        // Polls for about 5 s, running main-looper tasks, until the refusal message is shown.
        repeat(250) {
            if (texts().none { it.text.toString() == refusal }) { Thread.sleep(20); shadowOf(Looper.getMainLooper()).idle() }
        }
        assertTrue(texts().any { it.text.toString() == refusal })
        assertEquals(License.State.LOCKED, License.state)
        assertEquals(false, License.open)
        // A refused key is not kept.
        assertEquals(false, License.hasKey)

        // The close control is the only clickable view that is not a TextView.
        descendants(view).single { it !is TextView && it.hasOnClickListeners() }.performClick()
        assertTrue(closed)
    }
}
