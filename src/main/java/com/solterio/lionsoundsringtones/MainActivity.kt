package com.solterio.lionsoundsringtones

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.solterio.lionsoundsringtones.Models.RingtoneModel
import com.solterio.lionsoundsringtones.adapters.RingtoneAdapter
import com.solterio.lionsoundsringtones.ads.AdsManager
import com.solterio.lionsoundsringtones.databinding.ActivityMainBinding
import com.solterio.lionsoundsringtones.services.RingtoneService

class MainActivity : AppCompatActivity() {

    /**
     * Kept in the companion so RingtoneService and StopServiceReceiver can reach the screen and
     * its progress updates.
     */
    companion object {
        lateinit var binding: ActivityMainBinding
        val mHandler = Handler(Looper.getMainLooper())

        /** Moves the progress bar to the player's position, then runs again 100 ms later. */
        val mUpdateTimeTask: Runnable = object : Runnable {
            override fun run() {
                RingtoneService.player?.let { player ->
                    binding.progressBar.max = player.duration
                    binding.progressBar.progress = player.currentPosition
                }
                mHandler.postDelayed(this, 100)
            }
        }

        fun updateProgressBar() {
            mHandler.removeCallbacks(mUpdateTimeTask)
            mHandler.post(mUpdateTimeTask)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        AdsManager.loadBanner(this, binding.bannerLayout)
        RingtoneModel.clearDataModel()
        RingtoneModel.jsonReader(this) { success ->
            if (success) {
                binding.recyclerView.adapter = RingtoneAdapter(this, ::onSongChosen)
            }
        }
    }

    /** The player panel shows once a song is chosen; RingtoneService fills it. */
    private fun onSongChosen(position: Int) {
        binding.playerPanel.visibility = View.VISIBLE
    }
}
