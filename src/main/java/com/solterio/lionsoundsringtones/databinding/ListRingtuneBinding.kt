/*
 * Inflates the list_ringtune row layout and gathers its title, artist, image and menu button views
 * by id for the list's row holders.
 */
package com.solterio.lionsoundsringtones.databinding

import android.view.LayoutInflater
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.solterio.lionsoundsringtones.R

/**
 * View binding for list_ringtune, in the form that view binding generates.
 */
class ListRingtuneBinding private constructor(
    val root: CardView,
    val artistPlayer: TextView,
    val listMenu: Button,
    val mainCard: CardView,
    val songTitle: TextView,
    val tuneImage: ImageView
) {
    companion object {
        fun inflate(inflater: LayoutInflater): ListRingtuneBinding {
            val root = inflater.inflate(R.layout.list_ringtune, null, false) as CardView
            // mainCard receives the root CardView itself, so a click on mainCard is a click on the
            // whole row; the cast throws unless the layout's root is a CardView.
            return ListRingtuneBinding(
                root,
                root.findViewById(R.id.artistPlayer),
                root.findViewById(R.id.listMenu),
                root,
                root.findViewById(R.id.songTitle),
                root.findViewById(R.id.tuneImage)
            )
        }
    }
}
