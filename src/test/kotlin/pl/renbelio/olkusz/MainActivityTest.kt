/*
 * Robolectric tests that drive MainActivity, the tour screen, through its track list, location and
 * beacon callbacks, quiz buttons, settings panel, back key, audio player, info page and map tab,
 * and check what each step shows and stores. Each test builds the activity with startTour over
 * three tracks from tracks(3), named Punkt 0 to Punkt 2. setUp must run first, because the tests
 * read top-level state shared within the JVM, such as listOfTracks, currentLat and
 * enableBluetooth. Fragment changes and background work land on the paused main looper, so the
 * checks that follow them come after an idle call that pumps the looper until a condition holds.
 */
package pl.renbelio.olkusz

import android.app.NotificationManager
import android.location.Location
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.estimote.coresdk.observation.region.beacon.BeaconRegion
import com.estimote.coresdk.recognition.packets.Beacon

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

import pl.renbelio.olkusz.LandingView.SlideUpActivity
import pl.renbelio.olkusz.Preferences.Preferences

/**
 * The pl qualifier loads the Polish resources, which matches the currentLang of "pl" that setUpApp
 * sets and the Content-1-pl folder that startTour stores.
 */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "pl")
class MainActivityTest {

    /**
     * setUpApp must come first: it resets the globals and points the database file and the
     * connection check at this run's file and port. unlockTour then stores the current time as the
     * tour time.
     */
    @Before
    fun setUp() {
        setUpApp()
        unlockTour()
    }

    /**
     * The details pane is the fragment in the R.id.details container. If the activity has not
     * added it, the !! fails the test at once.
     */
    private fun MainActivity.details() = supportFragmentManager.findFragmentById(R.id.details)!!

    private fun MainActivity.detailsTitle() = findViewById<TextView>(R.id.nameTitle).text.toString()

    @Test
    fun tappingAnEnabledRowOpensItsDetails() {
        val activity = startTour(tracks(3))
        val list = activity.findViewById<RecyclerView>(R.id.recyclerView)
        // The RecyclerView binds its rows on the looper, so the test waits for all three before
        // reading a view holder.
        idle { list.childCount == 3 }
        assertTrue(activity.details().isHidden)
        // Adapter position 1 holds the track with id 1, so its details title must read "Punkt 1".
        list.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle { activity.details().isVisible }
        assertEquals("Punkt 1", activity.detailsTitle())
        assertEquals(activity.getString(R.string.backToList), activity.findViewById<TextView>(R.id.main_title).text)
        assertTrue(listOfTracks[1].isChosen)
    }

    @Test
    fun aLocationInsideATracksRadiusOpensItsDetails() {
        val activity = startTour(tracks(3))
        // Each track is at longitude 19.56. Moving 0.0001° east at latitude 50.3 is about 7 m,
        // which the test expects to fall inside the radius of 30. The latitude picks the track:
        // 50.30 is track 2 and 50.28 is track 0.
        fun walkTo(latitude: Double) = activity.onLocationChanged(Location("gps").apply { this.latitude = latitude; longitude = 19.5601 })
        walkTo(50.30)
        idle { activity.details().isVisible }
        assertEquals("Punkt 2", activity.detailsTitle())
        assertEquals(50.30, currentLat, 0.0)
        // Opening details by location also loads that track into the media service, so its trackId
        // follows the track's id.
        assertEquals(2, activity.mediaService!!.trackId)
        // the loaded track's closed details stay closed
        activity.onCloseDetails(false)
        idle { activity.details().isHidden }
        walkTo(50.30)
        // With no condition, idle runs the full 5 s. This gives the activity time to react before
        // the test checks that it did not.
        idle()
        assertTrue(activity.details().isHidden)
        // with track 1 loaded, track 0's radius opens track 0
        activity.onOpenDetails(1)
        activity.onCloseDetails(false)
        idle { activity.details().isHidden }
        walkTo(50.28)
        idle { activity.details().isVisible }
        assertEquals("Punkt 0", activity.detailsTitle())
    }

    @Test
    fun aLocationOutsideEveryRadiusOpensNothing() {
        val activity = startTour(tracks(3))
        // Longitude 19.57 is 0.01° from every track, about 710 m at this latitude, so no radius of
        // 30 contains it, even at track 2's latitude.
        activity.onLocationChanged(Location("gps").apply { latitude = 50.30; longitude = 19.57 })
        idle()
        assertTrue(activity.details().isHidden)
    }

    @Test
    fun aWrongFirstAnswerThenTheRightOneScoresTwoPoints() {
        val activity = startTour(tracks(3))
        activity.onOpenDetails(0)
        idle { activity.details().isVisible }
        val answers = listOf(R.id.answer1, R.id.answer2, R.id.answer3).map { activity.findViewById<Button>(it) }
        // Tracks 0 and 1 have correct = 1, so answer2 is right and answer1 is wrong. A wrong
        // answer disables only its own button. The right one records both tries under the
        // question's index and disables all three.
        answers[0].performClick()
        assertFalse(answers[0].isEnabled)
        assertTrue(answers[1].isEnabled)
        answers[1].performClick()
        val preferences = Preferences(activity)
        assertEquals(2, preferences.getInt("points"))
        assertEquals(0, preferences.getAnswer1(0))
        assertEquals(1, preferences.getAnswer2(0))
        assertTrue(preferences.isCorrectAnswer(0))
        assertTrue(answers.none { it.isEnabled })
        // each question keeps its own answers
        activity.onCloseDetails(false)
        idle { activity.details().isHidden }
        // The answers list was found only once, so these are the same Button views, refilled for
        // each question. Track 1 has not been answered, so all three are enabled again. Reopening
        // track 0 restores its answered state.
        activity.onOpenDetails(1)
        assertTrue(answers.all { it.isEnabled })
        activity.onCloseDetails(false)
        idle { activity.details().isHidden }
        activity.onOpenDetails(0)
        assertTrue(answers.none { it.isEnabled })
    }

    @Test
    fun theSettingsPanelRatesClosesAndChangesLanguage() {
        val activity = startTour(tracks(3))
        shadowOf(activity.application).checkActivities(true) // no market app here
        activity.findViewById<View>(R.id.settings).performClick()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.slideView).visibility)
        // With no market app, starting the rating intent fails, and the activity shows this toast.
        // The text is in English even under the pl qualifier.
        activity.findViewById<Button>(R.id.rateApp).performClick()
        assertEquals("Impossible to find an application for the market", ShadowToast.getTextOfLatestToast())
        activity.findViewById<Button>(R.id.closeApp).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.close_alert_q), dialog.findViewById<TextView>(R.id.titleCloseDialog).text)
        // Confirming the close dialog finishes the activity, the same dialog that the second back
        // press opens below.
        dialog.findViewById<Button>(R.id.positive_button).performClick()
        assertTrue(activity.isFinishing)

        // The first activity is finishing, so a fresh one is needed to test the language button.
        // That button restarts at SlideUpActivity and finishes the tour.
        val other = startTour(tracks(3))
        other.findViewById<Button>(R.id.langSelectApp).performClick()
        assertEquals(SlideUpActivity::class.java.name, shadowOf(other).nextStartedActivity.component!!.className)
        assertTrue(other.isFinishing)
    }

    @Test
    fun backClosesOpenDetailsElseAsksToClose() {
        val activity = startTour(tracks(3))
        activity.onOpenDetails(1)
        idle { activity.details().isVisible }
        // The first back press only hides the open details. Only when nothing is open does back
        // ask to close the app.
        activity.onBackPressed()
        idle { activity.details().isHidden }
        assertTrue(activity.details().isHidden)
        activity.onBackPressed()
        assertEquals(activity.getString(R.string.close_alert_q),
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.titleCloseDialog).text)
    }

    @Test
    fun aBeaconWhoseMajorIsATracksIdOpensItsDetailsOnce() {
        // Set before the activity is built, so that the tour starts with Bluetooth on.
        enableBluetooth = true
        val activity = startTour(tracks(3))
        // Major 2 matches the id of track 2. The region may be null. RegionUtils as written here
        // would rate this beacon FAR: 10^((−60 − (−70))/20) ≈ 3.2 m, which is not under 3.0.
        activity.onBeaconsDiscovered(null, mutableListOf(Beacon(2, -70, -60)))
        idle { activity.details().isVisible }
        assertEquals("Punkt 2", activity.detailsTitle())
        assertTrue(listOfTracks[2].isBeacon)
        activity.onBackPressed()
        idle { activity.details().isHidden }
        // Track 2 is now marked as found by a beacon, so the same beacon, this time in a named
        // region, must not reopen its details.
        activity.onBeaconsDiscovered(BeaconRegion("rid", null, null, null), mutableListOf(Beacon(2, -70, -60)))
        idle()
        assertTrue(activity.details().isHidden)
    }

    @Test
    fun openingATrackPlaysItsAudioThroughThePlayer() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        // ShadowMediaPlayer only prepares sources that have registered media info. The files are
        // named by two-digit track id, so 01 is needed for the next-track step. The info gives
        // 60000 ms of audio and no preparation delay.
        for (name in listOf("00", "01")) {
            val audio = File(app.getExternalFilesDir(null), "Content-1-pl/Content/Audio/$name.mp3")
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.path), ShadowMediaPlayer.MediaInfo(60000, 0))
        }
        val activity = startTour(tracks(3))
        activity.onOpenDetails(0)
        val service = activity.mediaService!!
        assertTrue(service.isPlaying)
        assertEquals(0, service.trackId)
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Punkt 0", shadowOf(notification).contentText)
        idle { service.position >= 1000 }
        val current = activity.findViewById<TextView>(R.id.currentTime)
        // The end time shows the 60000 ms duration as 1:00.
        assertEquals("1:00", activity.findViewById<TextView>(R.id.endTime).text)
        assertEquals("Punkt 0", activity.findViewById<TextView>(R.id.tv_current_track).text)

        val before = service.position
        activity.findViewById<ImageButton>(R.id.forward_button).performClick()
        // Forward moves 5000 ms and updates the time label at once. For example, a position of
        // 1200 shows (1200 + 5000) / 1000 = 6, so the label reads "0:06".
        assertEquals(String.format("0:%02d", (before + 5000) / 1000), current.text)
        idle { service.position >= before + 5000 }
        assertTrue(service.position >= before + 5000)
        activity.findViewById<ImageButton>(R.id.rewind_button).performClick()
        // After forward the position was at least before + 5000. Falling below before + 4000
        // therefore shows that rewind stepped back more than 1 s.
        idle { service.position < before + 4000 }
        assertTrue(service.position < before + 4000)
        activity.findViewById<ImageButton>(R.id.play_pause_toggle).performClick()
        assertFalse(service.isPlaying)
        activity.findViewById<ImageButton>(R.id.play_pause_toggle).performClick()
        assertTrue(service.isPlaying)

        // Next opens the following track's details and loads its audio. Prev returns to track 0.
        activity.findViewById<ImageButton>(R.id.next_button).performClick()
        idle { activity.detailsTitle() == "Punkt 1" && activity.details().isVisible }
        assertEquals("Punkt 1", activity.detailsTitle())
        assertEquals(1, service.trackId)
        activity.findViewById<ImageButton>(R.id.prev_button).performClick()
        idle { activity.detailsTitle() == "Punkt 0" && activity.details().isVisible }
        assertEquals(0, service.trackId)
    }

    @Test
    fun thePlayerButtonsWaitForTheMediaService() {
        val activity = startTour(tracks(3))
        activity.mediaService = null // not bound yet
        // None of the player buttons may fail, or open details, while no service is bound.
        for (id in listOf(R.id.rewind_button, R.id.play_pause_toggle, R.id.forward_button, R.id.prev_button, R.id.next_button)) {
            activity.findViewById<ImageButton>(id).performClick()
        }
        idle()
        assertTrue(activity.details().isHidden)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // sizes text as drawn
    fun theInfoPageShowsMoreToursWholeAboveThePlayer() {
        val activity = startTour(tracks(3))
        activity.findViewById<Button>(R.id.tab_button_informations).performClick()
        idle()
        // more_tours must show at least its minimum height, with its bottom no lower than the
        // player's top.
        assertTrue(activity.findViewById<Button>(R.id.more_tours).showsWholeAbove(activity.findViewById(R.id.player)))
    }

    @Test
    fun theMapShowsTheTracksAndTheVisitor() {
        val activity = startTour(tracks(3))
        activity.findViewById<Button>(R.id.tab_button_map).performClick()
        idle()
        val map = activity.findViewById<MapView>(R.id.map)
        fun markers() = map.overlays.filterIsInstance<Marker>().map { it.title }
        assertEquals(listOf("Punkt 0", "Punkt 1", "Punkt 2"), markers())
        // The visitor marker shows only after a location fix, once the map tab is opened again.
        activity.onLocationChanged(Location("gps").apply { latitude = 50.0; longitude = 19.0 })
        activity.findViewById<Button>(R.id.tab_button_list).performClick()
        activity.findViewById<Button>(R.id.tab_button_map).performClick()
        idle()
        assertEquals(listOf("Punkt 0", "Punkt 1", "Punkt 2", activity.getString(R.string.your_position)), markers())
        assertNotEquals(0.0, map.mapCenter.latitude, 0.0)
    }
}
