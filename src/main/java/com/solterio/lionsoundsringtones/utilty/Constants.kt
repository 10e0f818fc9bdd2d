package com.solterio.lionsoundsringtones.utilty

import android.app.Activity
import android.content.Context
import android.os.Build
import android.os.Environment
import android.provider.Settings
import java.io.File
import java.io.IOException
import java.io.InputStream

object Constants {

    /**
     * Whether the app may write system settings, which setting a ringtone needs. Granted at
     * install below API 23.
     */
    fun writeSettingsCheck(activity: Activity): Boolean {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.System.canWrite(activity)
    }

    /**
     * Copies inputStream to fileName in the public Download directory and closes it. Returns the
     * file, or null when the save fails.
     */
    fun saveFileToDownloadDirectory(context: Context, fileName: String, inputStream: InputStream): File? {
        return try {
            val dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            dir.mkdirs()
            val file = File(dir, fileName)
            inputStream.use { input -> file.outputStream().use { input.copyTo(it) } }
            file
        } catch (e: IOException) {
            e.printStackTrace()
            null
        }
    }
}
