/*
 * Shows AdMob ads for an activity: banners sized to their container, and interstitials shown on
 * every displayCounter-th call of showInterstitial. loadInterstitial stores a loaded ad in
 * mInterstitialAd and retries on failure. showInterstitial reads that ad, and once it closes or
 * fails to show, requests the next one. counter and mInterstitialAd live in the object and are
 * shared across the whole process, so a show finds no ad until some load has completed.
 */
package com.solterio.lionsoundsringtones.ads

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.widget.LinearLayout
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback

object AdsManager {

    /**
     * Counts showInterstitial calls since the last dismissed ad, and only a dismissal resets it to
     * 0.
     */
    var counter: Int = 0
    var mInterstitialAd: InterstitialAd? = null
    // One handler for the load retries, so a new failure replaces the pending retry.
    private val retryHandler = Handler(Looper.getMainLooper())

    /**
     * Each call adds one more AdView to linearLayout, sized by getAdSize.
     */
    fun loadBanner(activity: Activity, linearLayout: LinearLayout) {
        val adView = AdView(activity)
        adView.adSize = getAdSize(activity, linearLayout)
        adView.adUnitId = Constant.admobBannerId
        //Assign parent and its visibility
        linearLayout.visibility = View.VISIBLE
        linearLayout.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
    }

    fun loadInterstitial(activity: Activity) {
        val adRequest = AdRequest.Builder().build()

        InterstitialAd.load(activity, Constant.admobInterstitialId, adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    mInterstitialAd = null
                    // Retry after a delay
                    retryHandler.removeCallbacksAndMessages(null)
                    // Keeps retrying every 6000 ms (6 s) until a load succeeds or the activity is
                    // destroyed.
                    retryHandler.postDelayed({ if (!activity.isDestroyed) loadInterstitial(activity) }, 6000)
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    mInterstitialAd = interstitialAd
                }
            })
    }

    /**
     * With displayCounter 3, calls 1 and 2 just run adsCallback, and call 3 shows the ad if one is
     * loaded. When an ad is shown, adsCallback runs from the full-screen callback rather than at
     * once.
     */
    fun showInterstitial(activity: Activity, adsCallback: () -> Unit) {
        counter++

        if (counter >= Constant.displayCounter) {
            if (mInterstitialAd != null) {
                mInterstitialAd?.fullScreenContentCallback =
                    object : FullScreenContentCallback() {
                        override fun onAdDismissedFullScreenContent() {
                            adsCallback()
                            loadInterstitial(activity)
                            counter = 0
                        }

                        // The counter is not reset here or in the else branch below. It stays at
                        // or above displayCounter, so the next call tries to show again.
                        override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                            adsCallback()
                            loadInterstitial(activity)
                        }
                    }

                mInterstitialAd!!.show(activity)
            } else {
                adsCallback()
                loadInterstitial(activity)
            }
        } else {
            adsCallback()
        }
    }


    private fun getAdSize(activity: Activity, adContainerView: LinearLayout): AdSize {
        val display = activity.windowManager.defaultDisplay
        val outMetrics = DisplayMetrics()
        display.getMetrics(outMetrics)

        val density = outMetrics.density
        var adWidthPixels = adContainerView.width.toFloat()

        // The width is 0 before the container has been laid out, so the full screen width is used
        // instead.
        if (adWidthPixels == 0f) {
            adWidthPixels = outMetrics.widthPixels.toFloat()
        }

        // Converts pixels to dp, for example 1080 px at density 2.75 gives 392 dp.
        val adWidth = (adWidthPixels / density).toInt()
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth)
    }

    interface AdsCallBack {
        fun onClosed()
    }
}
