package com.solterio.lionsoundsringtones

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Starts the app as a launcher does, with Robolectric as the host: resolves the MAIN/LAUNCHER
 * activity from the manifest, launches it, lets the 3 s splash pass and opens what it starts.
 * Run by the README's start command (`mvn -B -q test -Dtest=StartApp`), not by the plain test run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val main = launch().second
        val list = MainActivity.binding.recyclerView
        println("${main.title}: ${list.adapter!!.itemCount} songs")
        for (i in 0 until list.childCount) {
            val row = list.getChildAt(i)
            println("${row.findViewById<TextView>(R.id.songTitle).text} - ${row.findViewById<TextView>(R.id.artistPlayer).text}")
        }
    }

    companion object {
        /** The launcher activity, and the activity it has started once the splash has passed. */
        fun launch(): Pair<Activity, Activity> {
            val app = RuntimeEnvironment.getApplication()
            val launcher = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
            val info = app.packageManager.queryIntentActivities(launcher, 0).single().activityInfo
            val splash = Robolectric.buildActivity(Class.forName(info.name) as Class<Activity>, launcher).setup().get()
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
            val next = shadowOf(app).nextStartedActivity
            val started = Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup().get()
            shadowOf(Looper.getMainLooper()).idle()
            return splash to started
        }
    }
}
