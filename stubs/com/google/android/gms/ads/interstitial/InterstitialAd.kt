// Stand-in for the AdMob SDK, which no registry here serves: only the members AdsManager calls.
package com.google.android.gms.ads.interstitial

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError

/**
 * A load answers on the main looper: with an ad while a network is connected, else with a failure.
 * Showing an ad reports it dismissed at once.
 */
class InterstitialAd private constructor() {
    var fullScreenContentCallback: FullScreenContentCallback? = null

    fun show(activity: Activity) {
        fullScreenContentCallback?.onAdDismissedFullScreenContent()
    }

    companion object {
        @JvmStatic
        fun load(
            context: Context,
            adUnitId: String,
            adRequest: AdRequest,
            loadCallback: InterstitialAdLoadCallback
        ) {
            val connectivity = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val online = connectivity.activeNetworkInfo?.isConnected == true
            Handler(Looper.getMainLooper()).post {
                if (online) loadCallback.onAdLoaded(InterstitialAd()) else loadCallback.onAdFailedToLoad(LoadAdError())
            }
        }
    }
}
