/*
 * Holds the ad unit and service IDs, the privacy policy address, and displayCounter, the number of
 * showInterstitial calls per interstitial shown.
 */
package com.solterio.lionsoundsringtones.ads

object Constant {

    //ADMOb All
    const val admobInterstitialId = "YOUR_ADMOB_INTERSTITIAL_ID"
    const val admobAppOpenId = "ca-app-pub-3940256099942544/9257395921"
    const val admobBannerId = "YOUR_ADMOB_BANNER_ID"
    const val PRIVACY_POLICY = "https://privacy.example/privacy-policy.html"
    const val ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID"
    const val displayCounter = 3


}
