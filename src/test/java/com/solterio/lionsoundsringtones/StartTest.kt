/*
 * Launches the app as a launcher would and checks the hand-off: the splash is finishing after
 * three seconds, and the activity it started is MainActivity with all five songs listed.
 */
package com.solterio.lionsoundsringtones

import com.solterio.lionsoundsringtones.activities.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun launcherShowsSplashThenMainActivityAfterThreeSeconds() {
        val (splash, main) = StartApp.launch()
        assertTrue(splash is SplashActivity)
        assertTrue(splash.isFinishing)
        assertTrue(main is MainActivity)
        assertEquals(5, MainActivity.binding.recyclerView.adapter!!.itemCount)
    }
}
