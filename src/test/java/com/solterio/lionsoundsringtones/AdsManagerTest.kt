package com.solterio.lionsoundsringtones

import android.app.Activity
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
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AdsManagerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private var runs = 0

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

        AdsManager.showInterstitial(activity) { runs++ }
        assertNotNull(ad.fullScreenContentCallback)
        assertEquals(Constant.displayCounter, runs)
        assertEquals(0, AdsManager.counter)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotSame(ad, AdsManager.mInterstitialAd)
    }

    @Test
    fun atTheThresholdWithNoAdLoadedTheActionRunsAndALoadStarts() {
        AdsManager.counter = Constant.displayCounter - 1
        AdsManager.showInterstitial(activity) { runs++ }
        assertEquals(1, runs)
        assertEquals(Constant.displayCounter, AdsManager.counter)
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(AdsManager.mInterstitialAd)
    }
}
