package com.solterio.lionsoundsringtones.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.solterio.lionsoundsringtones.services.RingtoneService

/**
 * Each broadcast registers the one call-state listener, shared by every receiver object, that
 * stops the shared RingtoneService player when a call starts ringing.
 */
class PhoneStateReceiver : BroadcastReceiver() {

    var telManager: TelephonyManager? = null
    var context: Context? = null

    override fun onReceive(context: Context, intent: Intent?) {
        this.context = context
        telManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        telManager!!.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    companion object {
        private val phoneListener: PhoneStateListener = object : PhoneStateListener() {
            @Deprecated("Deprecated in Java")
            override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                when (state) {
                    //incoming call
                    TelephonyManager.CALL_STATE_RINGING -> {
                        // The player is null while no RingtoneService runs. The empty catch
                        // swallows that, and any state error from stop().
                        try {
                            RingtoneService.player!!.stop()
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
    }
}
