/*
 * Tests that the trial clock runs only while the car screen is visible, measured in main-looper
 * time, and locks with TRIAL_OVER once it is used up.
 */
package com.zenvonia.toodrive.license

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class LicenseTrialTest {
    @Test
    fun trialRunsDownOnlyWhileTheCarIsVisibleAndLocksAtTenMinutes() {
        val looper = shadowOf(Looper.getMainLooper())
        License.load(RuntimeEnvironment.getApplication())
        License.onCarConnected()
        looper.idleFor(Duration.ofMinutes(2))
        // Two minutes connected but not visible use no trial time.
        assertEquals(License.TRIAL_MS, License.trialLeftMs)

        License.onCarVisible(true)
        looper.idleFor(Duration.ofMinutes(9))
        assertEquals(License.State.TRIAL, License.state)
        // Nine visible minutes leave about 60 s, which is consistent with a ten-minute trial.
        assertTrue(License.trialLeftMs in 59_000L..61_000L)

        License.onCarVisible(false)
        looper.idleFor(Duration.ofMinutes(5))
        // Five hidden minutes do not end the trial.
        assertEquals(License.State.TRIAL, License.state)

        License.onCarVisible(true)
        // Sixty-two seconds passes the roughly 60 s left, so the trial ends.
        looper.idleFor(Duration.ofSeconds(62))
        assertEquals(License.State.LOCKED, License.state)
        assertEquals(License.Reason.TRIAL_OVER, License.reason)
        assertFalse(License.open)
    }
}
