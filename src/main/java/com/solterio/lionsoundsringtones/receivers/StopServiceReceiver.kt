/*
 * Handles the notification's close button. It stops and resets the shared RingtoneService player,
 * stops MainActivity's progress updates, then stops the service, whose onDestroy releases the
 * player.
 */
package com.solterio.lionsoundsringtones.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.solterio.lionsoundsringtones.MainActivity
import com.solterio.lionsoundsringtones.services.RingtoneService

class StopServiceReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        RingtoneService.player!!.stop()
        RingtoneService.player!!.reset()
        // Removing callbacks
        MainActivity.mHandler.removeCallbacks(MainActivity.mUpdateTimeTask)

        context.stopService(Intent(context.applicationContext, RingtoneService::class.java))

    }
}
