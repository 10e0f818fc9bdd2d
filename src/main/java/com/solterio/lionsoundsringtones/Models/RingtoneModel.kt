/*
 * Loads the ringtone catalogue from a bundled JSON asset into four parallel lists held in a
 * process-wide singleton, where index i in each list describes the same song. jsonReader reads the
 * asset through loadDataFromJsonAsset, appends one entry per SongList element, and reports through
 * its callback whether any element was found. clearDataModel empties the lists.
 */
package com.solterio.lionsoundsringtones.Models

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.io.InputStream
import java.nio.charset.StandardCharsets

object RingtoneModel {
    var songName = ArrayList<String>()
    var songPathName = ArrayList<String>()
    var songImagePathName = ArrayList<String>()
    var songArtist = ArrayList<String>()
    private val songArray: MutableList<Int> = ArrayList<Int>()

    /**
     * Reads the whole asset into a buffer sized by available() and decodes it as UTF-8. Returns
     * null when opening or reading throws IOException.
     */
    private fun loadDataFromJsonAsset(context: Context): String? {
        var json: String? = null
        try {
            val inputStream: InputStream = context.assets.open("RingtoneList.json")
            val size: Int = inputStream.available()
            val buffer = ByteArray(size)
            inputStream.read(buffer)
            inputStream.close()
            json = String(buffer, StandardCharsets.UTF_8)
        } catch (ex: IOException) {
            ex.printStackTrace()
            return null
        }
        return json
    }

    /**
     * Entries are appended to whatever the lists already hold. The callback gets true when
     * SongList has at least one element, and false when it is empty or JSON parsing throws.
     */
    fun jsonReader(context: Context, callBack: (success: Boolean) -> Unit) {
        try {
            val jsonDataString = loadDataFromJsonAsset(context)
            val jsonObject: JSONObject? =
                if (jsonDataString != null) JSONObject(jsonDataString) else null
            val dataArray: JSONArray =
                jsonObject!!.getJSONArray("SongList")
            for (i in 0 until dataArray.length()) {
                val dataObj: JSONObject = dataArray.getJSONObject(i)
                songName.add(dataObj.get("SongName").toString())
                songPathName.add(dataObj.get("SongPathName").toString())
                songImagePathName.add(dataObj.get("SongImagePathName").toString())
                songArtist.add(dataObj.get("SongArtist").toString())
            }
            if (dataArray.length() > 0) {
                callBack(true)
            } else {
                callBack(false)
            }
        } catch (e: JSONException) {
            callBack(false)
            e.printStackTrace()
        }
    }

    fun clearDataModel() {
        songPathName.clear()
        songName.clear()
        songImagePathName.clear()
        songArtist.clear()
        songArray.clear()
    }
}
