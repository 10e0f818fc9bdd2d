/*
 * Exercises the first row's menu on MainActivity: saving the song to Downloads, making it the
 * ringtone, notification sound or alarm, and asking for the write-settings permission when it is
 * missing. Results are checked on disk, through the shadow content resolver and by the Snackbar
 * text in the window.
 */
package com.solterio.lionsoundsringtones

import android.app.AppOpsManager
import android.content.DialogInterface
import android.media.RingtoneManager
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.Process
import android.provider.MediaStore
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.solterio.lionsoundsringtones.adapters.RingtoneAdapter
import com.solterio.lionsoundsringtones.ads.AdsManager
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.ByteArrayOutputStream
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class RowMenuTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var main: MainActivity
    /**
     * Bytes of the row's asset, read once to compare with what each action writes.
     */
    private val song = app.assets.open("song/morning_roar.mp3").use { it.readBytes() }

    @Before
    fun setUp() {
        AdsManager.counter = 0
        // Granted before the activity is built, so the menu opens without the permission dialog.
        writeSettings(AppOpsManager.MODE_ALLOWED)
        main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Lets a shown Snackbar time out. Snackbar keeps one shown at a time and holds a waiting one
     * only weakly, so a collection while it waits would lose it.
     */
    @After
    fun letTheSnackbarGo() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

    /** What the user chose on the settings screen for modifying system settings. */
    private fun writeSettings(mode: Int) = shadowOf(app.getSystemService(AppOpsManager::class.java))
        .setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), app.packageName, mode)

    /** Opens the first row's menu and picks the item. */
    private fun pick(itemId: Int) {
        // Clears an earlier Snackbar first, so shows() can't match the previous pick's message.
        letTheSnackbarGo()
        openMenu()
        // Calls the menu's item handler as a tap on that item would.
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(itemId, 0)
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun openMenu() {
        val holder = MainActivity.binding.recyclerView.findViewHolderForAdapterPosition(0)
        (holder as RingtoneAdapter.RingtoneViewHolder).binding.listMenu.performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Walks the view tree from the window's decor view and returns true if any TextView shows
     * exactly this text.
     */
    private fun shows(text: String, view: View = main.window.decorView): Boolean = when (view) {
        is TextView -> view.text.toString() == text
        is ViewGroup -> (0 until view.childCount).any { shows(text, view.getChildAt(it)) }
        else -> false
    }

    @Test
    fun saveCopiesTheSongToDownloads() {
        pick(R.id.nav_download)
        // The file is named from the song's title, Morning Roar, not from the asset file name
        // morning_roar.
        val saved = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Morning Roar.mp3")
        assertArrayEquals(song, saved.readBytes())
        assertTrue(shows("Saved in Download Dir"))
    }

    @Test
    fun aFailedSaveIsReported() {
        // A folder already stands under the song's name, so the file can't be written.
        assertTrue(File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Morning Roar.mp3").mkdirs())
        pick(R.id.nav_download)
        assertTrue(shows("Failed to save Ringtone"))
    }

    @Test
    fun setAsRingtoneNotificationSoundOrAlarmMakesTheSongThatDefault() {
        class Case(val itemId: Int, val type: Int, val column: String, val message: String)
        val cases = listOf(
            Case(R.id.nav_ringtone, RingtoneManager.TYPE_RINGTONE, MediaStore.Audio.AudioColumns.IS_RINGTONE, "Ringtone set"),
            Case(R.id.nav_notifcationRingtone, RingtoneManager.TYPE_NOTIFICATION, MediaStore.Audio.AudioColumns.IS_NOTIFICATION, "Notification sound set"),
            Case(R.id.nav_alram, RingtoneManager.TYPE_ALARM, MediaStore.Audio.AudioColumns.IS_ALARM, "Alarm set")
        )
        val resolver = shadowOf(app.contentResolver)
        // Robolectric's content resolver numbers inserted rows 1, 2, 3 in order, so the first
        // case's entry is EXTERNAL_CONTENT_URI/1, and the stream registered for it catches the
        // copied bytes.
        cases.forEachIndexed { i, case ->
            val bytes = ByteArrayOutputStream()
            val entry = Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "${i + 1}")
            resolver.registerOutputStream(entry, bytes)
            pick(case.itemId)

            assertEquals(entry, RingtoneManager.getActualDefaultRingtoneUri(app, case.type))
            assertArrayEquals(song, bytes.toByteArray())
            /**
             * The values of the latest insert carry the title and the flag column of the chosen
             * type.
             */
            val values = resolver.insertStatements.last().contentValues
            assertEquals("Morning Roar", values.getAsString(MediaStore.MediaColumns.TITLE))
            assertTrue(values.getAsBoolean(case.column))
            assertTrue(shows(case.message))
        }
    }

    @Test
    fun withoutWriteSettingsTheMenuAsksForThePermission() {
        // IGNORED makes the write-settings check fail, so opening the menu shows the dialog.
        writeSettings(AppOpsManager.MODE_IGNORED)
        openMenu()
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(main.getString(R.string.permission_title), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The negative button only dismisses; the next open shows the dialog again.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(dialog.isShowing)

        openMenu()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The positive button opens the system screen for this app's write-settings permission.
        val settings = shadowOf(app).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, settings.action)
        assertEquals("package:${app.packageName}", settings.dataString)
    }
}
