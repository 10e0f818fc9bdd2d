/*
 * Stops a MediaPlayer, or writes a bundled asset song into MediaStore's audio collection, flags it
 * with the column for the chosen sound type, points that type's system default at the new entry
 * and reports the outcome in a Snackbar.
 */
package com.solterio.lionsoundsringtones.utilty

import android.app.Activity
import android.content.ContentValues
import android.media.MediaPlayer
import android.media.RingtoneManager
import android.provider.MediaStore
import android.view.View
import com.google.android.material.snackbar.Snackbar

object RingtoneHelper {

    /**
     * After stop, the player must be prepared again before it can start.
     */
    fun stop(player: MediaPlayer) {
        player.stop()
    }

    /**
     * Copies song/<songPathName>.mp3 into the device's shared audio storage under songName and
     * makes it the default sound of the given type: 1 ringtone, 2 notification sound, 3 alarm.
     * The result is told in a Snackbar on view.
     */
    fun ringtoneManager(activity: Activity, songPathName: String, songName: String, type: Int, view: View) {
        // Any type other than 1 or 2, for example 0 or 7, falls to the alarm branch.
        val (ringtoneType, column, label) = when (type) {
            1 -> Triple(RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE, "Ringtone")
            2 -> Triple(RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "Notification sound")
            else -> Triple(RingtoneManager.TYPE_ALARM, MediaStore.Audio.AudioColumns.IS_ALARM, "Alarm")
        }
        // Any exception, such as insert returning null or the asset being missing, becomes the
        // failure message instead of propagating.
        val message = try {
            val values = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, "$songName.mp3")
                put(MediaStore.MediaColumns.TITLE, songName)
                put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg")
                put(column, true)
            }
            val resolver = activity.contentResolver
            val uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values)!!
            activity.assets.open("song/$songPathName.mp3").use { input ->
                resolver.openOutputStream(uri)!!.use { input.copyTo(it) }
            }
            // Reached only after the copy finishes, so a failed copy never becomes the default.
            RingtoneManager.setActualDefaultRingtoneUri(activity, ringtoneType, uri)
            "$label set"
        } catch (e: Exception) {
            e.printStackTrace()
            "Failed to set $label"
        }
        Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show()
    }
}
