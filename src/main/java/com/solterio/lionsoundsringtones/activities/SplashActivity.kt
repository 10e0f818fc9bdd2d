/*
 * Shows the splash layout and starts loading an interstitial ad. After a 3000 ms delay posted on
 * the current thread's looper, it opens MainActivity and finishes itself, so the splash does not
 * stay on the back stack.
 */
package com.solterio.lionsoundsringtones.activities

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.solterio.lionsoundsringtones.MainActivity
import com.solterio.lionsoundsringtones.R
import com.solterio.lionsoundsringtones.ads.AdsManager

class SplashActivity : AppCompatActivity()
{
    /**
     * Holds the delayed launch so that onDestroy can remove it.
     */
    private val handler = Handler(Looper.myLooper()!!)

    override fun onCreate(savedInstanceState: Bundle?)
    {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        AdsManager.loadInterstitial(this)
        handler.postDelayed({
            startActivity(Intent(this@SplashActivity, MainActivity::class.java))
            finish()
        }, 3000)
    }

    override fun onDestroy()
    {
        // Leaving the splash before the delay ends cancels the opening of MainActivity.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
