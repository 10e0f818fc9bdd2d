/*
 * Inflates activity_main once and looks up each child view by id, so MainActivity can keep typed
 * references to the banner, player panel, progress bar and list in its companion binding instead
 * of searching on every use.
 */
package com.solterio.lionsoundsringtones.databinding

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.solterio.lionsoundsringtones.R

/**
 * View binding for activity_main, in the form that view binding generates.
 */
class ActivityMainBinding private constructor(
    val root: LinearLayout,
    val bannerLayout: LinearLayout,
    val playerPanel: LinearLayout,
    val progressBar: ProgressBar,
    val recyclerView: RecyclerView,
    val songTitle: TextView,
    val tuneImage: ImageView,
    val tvSongArtistPlayer: TextView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            // Inflated with no parent and not attached, so setContentView(binding.root) in
            // MainActivity is what adds it; the cast throws ClassCastException unless the layout's
            // root is a LinearLayout.
            val root = inflater.inflate(R.layout.activity_main, null, false) as LinearLayout
            return ActivityMainBinding(
                root,
                root.findViewById(R.id.bannerLayout),
                root.findViewById(R.id.playerPanel),
                root.findViewById(R.id.progressBar),
                root.findViewById(R.id.recyclerView),
                root.findViewById(R.id.songTitle),
                root.findViewById(R.id.tuneImage),
                root.findViewById(R.id.tvSongArtistPlayer)
            )
        }
    }
}
