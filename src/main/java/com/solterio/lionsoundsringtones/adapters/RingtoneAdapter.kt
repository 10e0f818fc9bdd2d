/*
 * Binds the shared ringtone lists into a RecyclerView, one row per entry in the song path list,
 * and wires each row to playback and to a save or set-as menu. Tapping a row stops any current
 * player and shows an interstitial. Only in the ad callback does it record the chosen file name
 * and position in static fields, restart the playback service and report the position to the
 * caller. The row menu opens only when write-settings permission is granted; otherwise a dialog
 * leads to the system settings screen. Every row action reads RingtoneModel by position, so the
 * lists must stay filled while the adapter is shown.
 */
package com.solterio.lionsoundsringtones.adapters

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.PopupMenu
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.snackbar.Snackbar
import com.solterio.lionsoundsringtones.Models.RingtoneModel
import com.solterio.lionsoundsringtones.R
import com.solterio.lionsoundsringtones.ads.AdsManager
import com.solterio.lionsoundsringtones.databinding.ListRingtuneBinding
import com.solterio.lionsoundsringtones.services.RingtoneService
import com.solterio.lionsoundsringtones.utilty.Constants
import com.solterio.lionsoundsringtones.utilty.RingtoneHelper
import java.io.IOException
import java.io.InputStream

/**
 * callBack receives the adapter position of a row after playback for that row has been started.
 */
class RingtoneAdapter(private val activity: Activity, val callBack: (position: Int) -> Unit) :
    RecyclerView.Adapter<RingtoneAdapter.RingtoneViewHolder>() {

    companion object {
        /**
         * Holds the name plus .mp3 of the song last picked by tapping a row. It is assigned just
         * before the playback service is restarted and is shared by all adapter instances.
         */
        var songPath = ""
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RingtoneViewHolder {
        val binding = ListRingtuneBinding.inflate(
            LayoutInflater.from(activity)
        )
        return RingtoneViewHolder(binding)
    }

    class RingtoneViewHolder(val binding: ListRingtuneBinding) :
        RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        /**
         * The row count follows the path list. The name, artist and image lists are indexed with
         * the same position, so they must be at least as long.
         */
        return RingtoneModel.songPathName.size
    }

    override fun onBindViewHolder(holder: RingtoneViewHolder, position: Int) {
        with(holder) {
            with(binding) {

                songTitle.text = RingtoneModel.songName[position]
                artistPlayer.text = RingtoneModel.songArtist[position]
                // The cover image is read from assets/image/ by the entry's file name. If the
                // asset cannot be opened, the IOException is printed and the view keeps whatever
                // bitmap it had before.
                try {
                    val ims: InputStream =
                        activity.assets.open("image/" + RingtoneModel.songImagePathName[position])
                    val bitmap: Bitmap = BitmapFactory.decodeStream(ims)
                    tuneImage.setImageBitmap(bitmap)
                    ims.close()
                } catch (ex: IOException) {
                    ex.printStackTrace()
                }
                mainCard.setOnClickListener {
                    // Stops the player the service exposes before anything else, even though the
                    // ad may delay the new start; any error from stopping is ignored.
                    if (RingtoneService.player != null) {
                        try {
                            RingtoneHelper.stop(RingtoneService.player!!)

                        } catch (ex: Exception) {

                        }
                    }
                    // Everything that starts playback runs only when showInterstitial invokes this
                    // callback.
                    AdsManager.showInterstitial(activity = activity) {
                        // Example: a path entry of abc gives a songPath of abc.mp3.
                        songPath = "${RingtoneModel.songPathName[position]}.mp3"
                        RingtoneService.RESUME_PATH = position
                        val intent = Intent(activity, RingtoneService::class.java)
                        // The running service is stopped before it is started again with the newly
                        // set songPath and RESUME_PATH.
                        activity.stopService(intent)
                        // From API 26 (O) onward, startForegroundService is used; older versions
                        // use a plain startService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(activity, intent)
                        } else {
                            activity.startService(intent)
                        }
                        callBack(position)
                    }
                }
                listMenu.setOnClickListener { view ->

                    // Setting a ringtone needs the WRITE_SETTINGS permission
                    if (Constants.writeSettingsCheck(activity)) {
                        val popupMenu = PopupMenu(activity, view)
                        popupMenu.menuInflater.inflate(R.menu.pop_menu_adapter, popupMenu.menu)
                        // Each menu choice shows an interstitial first and acts only in its
                        // callback. The listener returns true for any item, which marks the click
                        // as handled.
                        popupMenu.setOnMenuItemClickListener { item ->
                            when (item.itemId) {
                                R.id.nav_download -> {
                                    AdsManager.showInterstitial(activity = activity) {
                                        // Copies assets/song/<path>.mp3 to the Downloads
                                        // directory, naming it with the display name plus .mp3. A
                                        // null result selects the failure snackbar.
                                        val file = Constants.saveFileToDownloadDirectory(
                                            activity,
                                            "${RingtoneModel.songName[position]}.mp3",
                                            activity.assets.open(
                                                "song/" + RingtoneModel.songPathName[position] + ".mp3"
                                            )
                                        )
                                        if (file != null) {
                                            val snackbar = Snackbar.make(
                                                holder.binding.listMenu,
                                                "Saved in Download Dir",
                                                Snackbar.LENGTH_SHORT
                                            )
                                            snackbar.show()
                                        } else {
                                            val snackbar = Snackbar.make(
                                                holder.binding.listMenu,
                                                "Failed to save Ringtone",
                                                Snackbar.LENGTH_SHORT
                                            )
                                            snackbar.show()
                                        }
                                    }
                                }
                                R.id.nav_ringtone -> {
                                    AdsManager.showInterstitial(activity = activity) {
                                        try {
                                            // Passes 1 for the ringtone item; the notification and
                                            // alarm items pass 2 and 3 with the same path, name
                                            // and anchor view. Any exception thrown here is
                                            // swallowed, so a failure shows nothing.
                                            RingtoneHelper.ringtoneManager(
                                                activity,
                                                RingtoneModel.songPathName[position],
                                                RingtoneModel.songName[position],
                                                1,
                                                view
                                            )
                                        } catch (ex: Exception) {
                                        }
                                    }
                                }
                                R.id.nav_notifcationRingtone -> {
                                    AdsManager.showInterstitial(activity = activity) {
                                        try {
                                            RingtoneHelper.ringtoneManager(
                                                activity,
                                                RingtoneModel.songPathName[position],
                                                RingtoneModel.songName[position],
                                                2,
                                                view
                                            )
                                        } catch (ex: Exception) {
                                        }
                                    }
                                }
                                R.id.nav_alram -> {
                                    AdsManager.showInterstitial(activity = activity) {
                                        try {
                                            RingtoneHelper.ringtoneManager(
                                                activity,
                                                RingtoneModel.songPathName[position],
                                                RingtoneModel.songName[position],
                                                3,
                                                view
                                            )
                                        } catch (ex: Exception) {
                                        }
                                    }
                                }
                            }
                            true
                        }
                        popupMenu.show()
                    } else {
                        showPermissionDialog()
                    }
                }
            }
        }
    }


    /**
     * Offers to open ACTION_MANAGE_WRITE_SETTINGS for this package. The permission is checked
     * again on the next menu tap, not when the user returns from settings.
     */
    private fun showPermissionDialog() {
        val alertDialogBuilder =
            MaterialAlertDialogBuilder(ContextThemeWrapper(activity, R.style.AlertDialogCustom))
        alertDialogBuilder.setMessage(activity.getString(R.string.permission_title))
        alertDialogBuilder.setPositiveButton(
            "Allow",
            DialogInterface.OnClickListener { _, _ ->
                val intent = Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS)
                    .setData(Uri.parse("package:${activity.packageName}"))
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                activity.startActivity(intent)
            })
        alertDialogBuilder.setNegativeButton(
            "Cancel",
            DialogInterface.OnClickListener { dialogInterface, _ ->
                dialogInterface.dismiss()
            })
        val alertDialog: AlertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }

    /**
     * Ids equal positions, so they only identify a song while the lists keep their order.
     */
    override fun getItemId(position: Int): Long
    {
        return position.toLong()
    }

    /**
     * Each position is its own view type, so RecyclerView only reuses a holder for the position it
     * was created for, and the recycled pool keeps one type per row.
     */
    override fun getItemViewType(position: Int): Int
    {
        return position
    }

}
