// Stand-in for the AdMob SDK, which no registry here serves: only the members AdsManager calls.
package com.google.android.gms.ads

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.widget.TextView

/** A plain view that shows the word "Ad" where a banner would be. */
class AdView(context: Context) : TextView(context) {
    var adSize: AdSize? = null
    var adUnitId: String = ""

    fun loadAd(request: AdRequest) {
        text = "Ad"
        gravity = Gravity.CENTER
        setBackgroundColor(Color.LTGRAY)
        setTextColor(Color.BLACK)
        minHeight = ((adSize?.height ?: 50) * resources.displayMetrics.density).toInt()
    }
}
