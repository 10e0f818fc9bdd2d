/*
 * Plays bundled song assets in a foreground service with a custom notification, and ends playback
 * when a phone call comes in. onCreate starts the foreground notification and creates an empty
 * player. The first onStartCommand of each instance registers a call-state listener, plays the
 * song at RESUME_PATH, fills MainActivity's player views and starts its progress updates. When a
 * song completes, the service stops itself and is started again with RESUME_PATH advanced, so each
 * track plays in a new service instance. onDestroy releases the shared player and unregisters the
 * listener.
 */
package com.solterio.lionsoundsringtones.services

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.content.res.AssetFileDescriptor
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Build
import android.os.IBinder
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import com.solterio.lionsoundsringtones.MainActivity
import com.solterio.lionsoundsringtones.Models.RingtoneModel
import com.solterio.lionsoundsringtones.R
import com.solterio.lionsoundsringtones.adapters.RingtoneAdapter
import com.solterio.lionsoundsringtones.receivers.StopServiceReceiver
import java.io.IOException
import java.io.InputStream

class RingtoneService : Service() {

    /**
     * Kept in the companion so it outlives each service instance; onDestroy releases and clears
     * player. RESUME_PATH indexes the RingtoneModel arrays, and the receivers read player.
     */
    companion object {
        /**
         * Index of the current track into songPathName, songName, songArtist and
         * songImagePathName. The completion listener advances it.
         */
        var RESUME_PATH = 0
        var firstStartService: Boolean = false
        var player: MediaPlayer? = null
    }

    /**
     * Guards onStartCommand, so repeat start requests to the same instance don't restart playback
     * or register the listener again.
     */
    private var isServiceRunning = false
    private var phoneListener: PhoneStateListener? = null

    override fun onCreate() {
        firstStartService = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startMyOwnForeground()
        }
        // startSong later releases this one and assigns a fresh MediaPlayer.
        player = MediaPlayer()
        super.onCreate()
    }

    /**
     * Builds the ongoing notification from custom_notify with the current track's artist and name.
     * Its close button broadcasts to StopServiceReceiver, and tapping the body opens MainActivity.
     * It then makes the service foreground with ID 45. onStartCommand calls it again, which
     * replaces the notification under the same ID.
     */
    fun startMyOwnForeground() {
        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager

        val contentView = RemoteViews(packageName, R.layout.custom_notify)
        contentView.setImageViewResource(R.id.image, R.mipmap.ic_launcher_round)
        contentView.setTextViewText(R.id.title, RingtoneModel.songArtist[RESUME_PATH])
        contentView.setTextViewText(R.id.notifyMessage, RingtoneModel.songName[RESUME_PATH])

        //Custom Closing Notification Action
        val notificationIntent = Intent(this, StopServiceReceiver::class.java)
        // The intent carries no extras, so one fixed broadcast PendingIntent with request code 0
        // is enough.
        val stopNotificationIntent =
            PendingIntent.getBroadcast(this, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE)
        contentView.setOnClickPendingIntent(R.id.btnCloseNotif, stopNotificationIntent)

        val resultIntent = Intent(this, MainActivity::class.java)
        val resultPendingIntent =
            TaskStackBuilder.create(this).run {
                addNextIntent(resultIntent)
                getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE)
            }

        val notification: Notification
        // On O and later a notification needs an existing channel. Creating the same channel ID
        // again is allowed, so every rebuild can repeat this step.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val NOTIFICATION_CHANNEL_ID = "Music Play"
            val channel = NotificationChannel(
                NOTIFICATION_CHANNEL_ID,
                "Music Play ",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            channel.setLightColor(Color.BLACK)
            channel.enableLights(true)
            // Null vibration and sound keep the repeated per-track notifications silent.
            channel.vibrationPattern = null
            channel.setSound(null, null)

            notificationManager.createNotificationChannel(channel)
            notification = NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setCustomContentView(contentView)
                .setVibrate(null)
                .setSound(null)
                .setDefaults(Color.BLACK)
                .setContentIntent(resultPendingIntent)
                .build()
        } else {
            // Below O the channel ID is ignored, so the same settings are used without creating a
            // channel.
            notification = NotificationCompat.Builder(this, "Music Play")
                .setOngoing(true)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setAutoCancel(true)
                .setCustomContentView(contentView)
                .setVibrate(null)
                .setSound(null)
                .setDefaults(Color.BLACK)
                .setContentIntent(resultPendingIntent)
                .build()
        }
        // On O and later, startForeground must follow startForegroundService promptly, which is
        // why onCreate calls this before creating the player.
        startForeground(45, notification)
    }

    /**
     * This is a started-only service; returning null means clients cannot bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    //The system calls this method when another component, such as an activity, requests that the service be started
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (!isServiceRunning) {
            isServiceRunning = true

            try {

                // Ringing or going off-hook stops the service, and onDestroy then releases the
                // player, so a call ends playback rather than pausing it.
                val phoneListener = object : PhoneStateListener() {
                    override fun onCallStateChanged(state: Int, incomingNumber: String?) {
                        when (state) {
                            TelephonyManager.CALL_STATE_RINGING -> {
                                try {
                                    stopForeground(true)
                                    stopSelf() //On Destroy is called
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            TelephonyManager.CALL_STATE_OFFHOOK ->
                                try {
                                    stopForeground(true)
                                    stopSelf() //On Destroy is called
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                        }
                    }
                }

                val telephonyManager = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?
                telephonyManager?.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE)
                // Stored in the field so that onDestroy can unregister this listener.
                this.phoneListener = phoneListener

                startMyOwnForeground()
                //Playing the song
                try {
                    // startSong handles IOException itself, so the fallback runs only for other
                    // exceptions. Examples are an out-of-range RESUME_PATH, or a missing asset
                    // that leaves afd null and makes afd!! throw NullPointerException.
                    startSong(RingtoneModel.songPathName[RESUME_PATH] + ".mp3")
                } catch (e: Exception) {
                    startSong(RingtoneAdapter.songPath)
                }

                // Writes straight into the views of MainActivity's shared binding from the
                // service.
                MainActivity.binding.tvSongArtistPlayer.text = RingtoneModel.songArtist[RESUME_PATH]
                MainActivity.binding.songTitle.text = RingtoneModel.songName[RESUME_PATH]
                setPlayerImage(RESUME_PATH)

                // Set on the player that startSong just created. Each start makes a new player, so
                // the listener is attached again every time.
                player!!.setOnCompletionListener {
                    // Advances only while a next track exists. With 5 paths, index 3 moves to 4
                    // and the service restarts; at index 4 playback simply ends and the service
                    // keeps running.
                    if (RESUME_PATH < RingtoneModel.songPathName.size - 1) {
                        //Playing Next Song
                        RESUME_PATH++
                        // Stop Forground is called
                        try {
                            stopForeground(true)
                            stopSelf() //On Destroy is called
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        //On start service is called again
                        val serviceIntent = Intent(applicationContext, RingtoneService::class.java)
                        // Makes sure the current instance is gone before the start request creates
                        // a new one, whose onStartCommand plays the song at the new RESUME_PATH.
                        stopService(serviceIntent)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(applicationContext, serviceIntent)
                        } else {
                            startService(serviceIntent)
                        }
                    }
                }
                MainActivity.updateProgressBar()

            } catch (e: IllegalStateException) {
                e.printStackTrace()
            }
        }

        // If the process is killed, the system does not recreate the service without a new start
        // request.
        return Service.START_NOT_STICKY
    }

    //Setting Image on Player
    fun setPlayerImage(i: Int) {
        //Setting Image
        try {
            // Decodes image/<name> for track i into the player's image view. On IOException the
            // previous image stays.
            val ims: InputStream =
                assets.open("image/${RingtoneModel.songImagePathName[i]}")
            val bit = BitmapFactory.decodeStream(ims)
            MainActivity.binding.tuneImage.setImageBitmap(bit)
            ims.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Opens song/<filename> from assets and makes a new MediaPlayer the shared player, releasing
     * the one before it.
     */
    fun startSong(filename: String) {
        //Playing Sound
        var afd: AssetFileDescriptor? = null

        try {
            afd = assets.openFd("song/$filename")
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // Releasing the old player, which may still be playing, frees its native resources before
        // it is replaced.
        player?.release()
        player = MediaPlayer()
        try {
            player!!.setDataSource(afd!!.fileDescriptor, afd.startOffset, afd.length)
            // prepare() is synchronous, so start() runs only once the data is ready.
            player!!.prepare()
            player!!.start()
        } catch (e: IOException) {
            e.printStackTrace()
            return
        } finally {
            // MediaPlayer allows the caller to close the descriptor once setDataSource returns, so
            // closing afd here does not stop playback.
            afd?.close()
        }
        // Runs only when the try block succeeded. Calling start on a player that is already
        // playing has no further effect.
        player!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        isServiceRunning = false
        // Ends this instance's song and its call-state listener.
        player?.release()
        player = null
        // LISTEN_NONE stops call-state updates to this instance's listener, so it cannot stop a
        // later instance.
        phoneListener?.let {
            (getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?)?.listen(it, PhoneStateListener.LISTEN_NONE)
        }
    }
}
