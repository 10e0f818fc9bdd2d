/*
 * Drives the playback path under Robolectric: a row tap, the service start the app requests, the
 * MediaPlayer the service plays, the foreground notification and the player panel on MainActivity.
 * Every song lasts 1000 ms, so completions and progress come at known clock times.
 * RingtoneService.player and AdsManager.counter live in shared objects and are reset before each
 * fresh MainActivity is built.
 */
package com.solterio.lionsoundsringtones

import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.solterio.lionsoundsringtones.adapters.RingtoneAdapter
import com.solterio.lionsoundsringtones.ads.AdsManager
import com.solterio.lionsoundsringtones.services.RingtoneService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaPlayer.State
import org.robolectric.shadows.util.DataSource
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        // The device's decoder: every song lasts 1 s. A song is known by its offset in the apk.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        // assertPlaying builds its expected source through this same transform, so equal sources
        // mean the same asset entry.
        DataSource.setFileDescriptorTransform { _, offset -> "offset $offset" }
        RingtoneService.player = null
        AdsManager.counter = 0
        Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs the main-looper work already due without moving the clock.
        idle(Duration.ZERO)
    }

    private fun idle(time: Duration) = shadowOf(Looper.getMainLooper()).idleFor(time)

    private fun tapRow(position: Int) {
        // This is null for a row that isn't laid out, and the cast then throws.
        val holder = MainActivity.binding.recyclerView.findViewHolderForAdapterPosition(position)
        (holder as RingtoneAdapter.RingtoneViewHolder).binding.mainCard.performClick()
    }

    /** Starts the service that the app asked for, as the system does. */
    private fun startRequestedService(): RingtoneService {
        // Robolectric only records startService; this takes the recorded intent and runs the
        // service's onCreate and onStartCommand with flags 0 and start id 1.
        val intent = shadowOf(app).nextStartedService
        return Robolectric.buildService(RingtoneService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun assertPlaying(song: String) {
        val afd = app.assets.openFd("song/$song.mp3")
        val player = shadowOf(RingtoneService.player)
        assertEquals(DataSource.toDataSource(afd.fileDescriptor, afd.startOffset, afd.length), player.dataSource)
        assertEquals(State.STARTED, player.state)
    }

    private fun notificationView(service: RingtoneService): View =
        shadowOf(service).lastForegroundNotification.contentView.apply(app, FrameLayout(app))

    @Test
    fun browseListsEverySongWithItsNameArtistAndImageAndShowsTheBanner() {
        val list = MainActivity.binding.recyclerView
        // Five songs come from the JSON, so position 4 is the last row.
        assertEquals(5, list.adapter!!.itemCount)
        val last = (list.findViewHolderForAdapterPosition(4) as RingtoneAdapter.RingtoneViewHolder).binding
        assertEquals("Night Call", last.songTitle.text)
        assertEquals("Kira Sand", last.artistPlayer.text)
        assertNotNull(last.tuneImage.drawable)
        assertEquals(View.VISIBLE, MainActivity.binding.bannerLayout.visibility)
        // The banner loaded into bannerLayout is its only child.
        assertEquals(1, MainActivity.binding.bannerLayout.childCount)
    }

    @Test
    fun tapPlaysTheSongPostsTheNotificationAndFillsThePlayer() {
        tapRow(1)
        // The tapped position is stored before the service starts.
        assertEquals(1, RingtoneService.RESUME_PATH)
        val service = startRequestedService()
        assertPlaying("savanna_bells")

        val notification = notificationView(service)
        assertEquals("Kira Sand", notification.findViewById<TextView>(R.id.title).text)
        assertEquals("Savanna Bells", notification.findViewById<TextView>(R.id.notifyMessage).text)

        val screen = MainActivity.binding
        assertEquals(View.VISIBLE, screen.playerPanel.visibility)
        assertEquals("Savanna Bells", screen.songTitle.text)
        assertEquals("Kira Sand", screen.tvSongArtistPlayer.text)
        assertNotNull(screen.tuneImage.drawable)
        // This is halfway through the 1000 ms song; the progress task ran every 100 ms up to 500
        // ms, so its last run saw the position the player reports now.
        idle(Duration.ofMillis(500))
        assertEquals(1000, screen.progressBar.max)
        assertTrue(screen.progressBar.progress > 0)
        assertEquals(RingtoneService.player!!.currentPosition, screen.progressBar.progress)
    }

    @Test
    fun aCompletedSongIsFollowedByTheNextUntilTheLast() {
        tapRow(3)
        startRequestedService()
        // At 1000 ms song 3 completes: the position moves to 4 and a new service start is
        // requested.
        idle(Duration.ofMillis(1000))
        assertEquals(4, RingtoneService.RESUME_PATH)
        startRequestedService()
        assertPlaying("night_call")

        // Row 4 is the last, so its completion requests no start and the position stays at 4.
        idle(Duration.ofMillis(1000))
        assertEquals(4, RingtoneService.RESUME_PATH)
        assertNull(shadowOf(app).nextStartedService)
    }

    @Test
    fun closeButtonStopsThePlayerTheProgressAndTheService() {
        tapRow(0)
        val service = startRequestedService()
        notificationView(service).findViewById<View>(R.id.btnCloseNotif).performClick()
        idle(Duration.ZERO)

        // IDLE shows the player was reset, not just stopped.
        assertEquals(State.IDLE, shadowOf(RingtoneService.player).state)
        assertEquals(RingtoneService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        val progress = MainActivity.binding.progressBar.progress
        // Half a second later the bar hasn't moved, so the progress task no longer runs.
        idle(Duration.ofMillis(500))
        assertEquals(progress, MainActivity.binding.progressBar.progress)
    }

    @Test
    fun tappingTheNotificationOpensMainActivity() {
        tapRow(0)
        val service = startRequestedService()
        // Clears earlier starts so the check sees only what the content intent opens.
        shadowOf(app).clearNextStartedActivities()
        shadowOf(service).lastForegroundNotification.contentIntent.send()
        assertEquals(MainActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }

    @Test
    fun aRingingCallStopsThePlayerAndEndsTheService() {
        tapRow(0)
        val service = startRequestedService()
        app.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        idle(Duration.ZERO)
        val telephony = app.getSystemService(TelephonyManager::class.java)
        // setCallState notifies TelephonyManager listeners; ringing leaves the player STOPPED, the
        // service stopped by itself and no notification posted.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100")

        assertEquals(State.STOPPED, shadowOf(RingtoneService.player).state)
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun anAnsweredCallEndsTheServiceAndItsSong() {
        tapRow(0)
        val service = startRequestedService()
        val player = RingtoneService.player
        val telephony = app.getSystemService(TelephonyManager::class.java)
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, null)
        assertTrue(shadowOf(service).isStoppedBySelf)
        // Robolectric doesn't run onDestroy on stopSelf, so it is called here; END shows the
        // player was released.
        service.onDestroy()
        assertEquals(State.END, shadowOf(player).state)
    }
}
