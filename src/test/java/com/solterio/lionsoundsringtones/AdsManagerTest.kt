/*
 * Checks how AdsManager paces interstitials: calls to showInterstitial count up, run their action
 * at once below Constant.displayCounter, and show a loaded ad when it is reached.
 * InterstitialAd.load answers on the main looper, and show reports dismissal at once, so idling
 * the looper delivers loads.
 */
package com.solterio.lionsoundsringtones

import android.app.Activity
import android.net.ConnectivityManager
import android.os.Looper
import com.solterio.lionsoundsringtones.ads.AdsManager
import com.solterio.lionsoundsringtones.ads.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNotSame
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowPausedMessageQueue
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private var runs = 0

    /**
     * AdsManager keeps counter and mInterstitialAd in a shared object, so each test starts from
     * zero with no ad.
     */
    @Before
    fun setUp() {
        AdsManager.counter = 0
        AdsManager.mInterstitialAd = null
    }

    @Test
    fun callsBelowTheThresholdRunAtOnceThenALoadedAdShowsAndItsDismissalResetsTheCount() {
        AdsManager.loadInterstitial(activity)
        shadowOf(Looper.getMainLooper()).idle()
        val ad = AdsManager.mInterstitialAd!!

        repeat(Constant.displayCounter - 1) { AdsManager.showInterstitial(activity) { runs++ } }
        assertEquals(Constant.displayCounter - 1, runs)

        // The threshold call shows the ad; its dismissal runs the action within the same call and
        // resets counter to 0.
        AdsManager.showInterstitial(activity) { runs++ }
        assertNotNull(ad.fullScreenContentCallback)
        assertEquals(Constant.displayCounter, runs)
        assertEquals(0, AdsManager.counter)
        // After idling, the held ad has been replaced by a newly loaded one.
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(ad, AdsManager.mInterstitialAd)
    }

    @Test
    fun atTheThresholdWithNoAdLoadedTheActionRunsAndALoadStarts() {
        // One below the threshold with no ad: the action still runs, counter reaches
        // displayCounter, and a load answers once the looper is idled.
        AdsManager.counter = Constant.displayCounter - 1
        AdsManager.showInterstitial(activity) { runs++ }
        assertEquals(1, runs)
        assertEquals(Constant.displayCounter, AdsManager.counter)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(AdsManager.mInterstitialAd)
    }

    @Test
    fun failedLoadsKeepOneRetryThatEndsWithTheActivity() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // With no active network every load fails; two loads leave exactly one message queued
        // afterwards, the pending retry.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        val mainLooper = shadowOf(Looper.getMainLooper())
        AdsManager.loadInterstitial(activity)
        AdsManager.loadInterstitial(activity)
        mainLooper.idle()
        assertEquals(1, (shadowOf(Looper.getMainLooper().queue) as ShadowPausedMessageQueue).internalGetSize())

        controller.destroy()
        // Once the activity is destroyed the retry does not come back: six seconds later nothing
        // is scheduled.
        mainLooper.idleFor(Duration.ofSeconds(6))
        assertEquals(Duration.ZERO, mainLooper.nextScheduledTaskTime)
    }
}
