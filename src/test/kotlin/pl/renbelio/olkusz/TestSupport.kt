/*
 * Shared fixture for the Robolectric tests. It resets the app's global state and points the
 * connection check and the JSON database file at values made for each run. It seeds the
 * preferences and the bound media service that MainActivity expects before building it. It also
 * pumps the paused main looper until a condition holds. The usual order is setUpApp, unlockTour,
 * then startTour, with idle after any action whose effect is posted. tracks and DATABASE supply
 * fixed data: generated tracks about 1.1 km apart, and a database with two languages and their
 * routes' points.
 */
package pl.renbelio.olkusz

import android.Manifest
import android.content.ComponentName
import android.net.ConnectivityManager
import android.os.Looper
import android.view.View
import android.widget.TextView

import org.robolectric.RuntimeEnvironment

import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.io.File
import java.net.ServerSocket
import java.time.Duration
import java.util.concurrent.TimeUnit

import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

import pl.renbelio.olkusz.BaseView.SharedPreferencesUtil
import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.Preferences.Preferences
import pl.renbelio.olkusz.Utils.MediaService

/**
 * The start menu polls on the main thread every nanosecond; Robolectric's paused looper would run
 * that forever, so in tests the main-thread scheduler waits at least 10 ms between runs.
 */
object MainAtLeast10ms : Scheduler() {
    /**
     * Each worker wraps its own main-looper worker, so disposing it cancels only the tasks it
     * scheduled.
     */
    private val main = AndroidSchedulers.from(Looper.getMainLooper())
    override fun createWorker() = object : Worker() {
        val worker = main.createWorker()
        override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
            worker.schedule(run, maxOf(unit.toMillis(delay), 10), TimeUnit.MILLISECONDS)
        override fun dispose() = worker.dispose()
        override fun isDisposed() = worker.isDisposed
    }
}

/** A listening port on this machine: the connection check answers online. */
val online = ServerSocket(0)

fun setUpApp(connected: Boolean = true, database: String = DATABASE) {
    // Installed before any activity asks for the main-thread scheduler, so every Rx main-thread
    // task goes through the 10 ms floor.
    RxAndroidPlugins.setMainThreadSchedulerHandler { MainAtLeast10ms }
    System.setProperty("olkusz.check.host", "127.0.0.1")
    // Online uses the port that online keeps listening. Offline uses a port that was freed, so
    // connecting to it is refused.
    System.setProperty("olkusz.check.port", (if (connected) online.localPort else closedPort()).toString())
    // A new temp file for each call gives each test its own database. FirebaseDatabase.getInstance
    // keeps one instance per file path, so a new path also means a fresh instance with no earlier
    // listeners.
    val file = File.createTempFile("database", ".json")
    file.writeText(database)
    System.setProperty("olkusz.database.file", file.path)
    // These globals live for the whole JVM, so a test that changes them would otherwise leak into
    // the next one.
    listOfTracks = mutableListOf()
    currentLang = "pl"
    currentLat = 0.0
    currentLon = 0.0
    contrast = false
    enableBluetooth = false
    setLang = false
}

/**
 * Binds port 0 to get a free port, then closes it, so nothing listens there afterwards.
 */
fun closedPort() = ServerSocket(0).use { it.localPort }

fun unlockTour() {
    val context = RuntimeEnvironment.getApplication()
    SharedPreferencesUtil.writeTourTime(SharedPreferencesUtil.defaultPrefs(context), System.currentTimeMillis())
}

/** Lets background work finish and the main looper run what it posts, until done() or 5 s. */
fun idle(done: () -> Boolean = { false }) {
    // If done() already holds, end is now. The do-while still makes one pass, a 20 ms sleep plus
    // 30 ms of looper time.
    val end = System.currentTimeMillis() + if (done()) 0 else 5000
    do {
        // The real sleep lets background threads make progress. idleFor then advances the paused
        // looper's clock by 30 ms and runs what is due. With the 10 ms floor, that is up to three
        // polling rounds per pass.
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30))
    } while (!done() && System.currentTimeMillis() < end)
}

/**
 * Track n sits at latitude 50.28 + n × 0.01, so track 1 is at 50.29, 19.56. The 0.01° steps are
 * about 1.1 km, so the radii of 30 never overlap. Only tracks 0 and 1 have a correct answer, 1;
 * the others have −1.
 */
fun tracks(count: Int) = (0 until count).map {
    Track(id = it, name = "Punkt $it", latitude = 50.28 + it * 0.01, longtitude = 19.56, radius = 30,
        description = "<p>Opis $it</p>", description_contrast = "<p>Kontrast $it</p>", correct = if (it < 2) 1 else -1,
        puzzle = "Pytanie?", answerA = "A", answerB = "B", answerC = "C", isEnabled = true, map = true)
}.toMutableList()

/**
 * The points are keyed by language id: route 1 has two points and route 2 has one. Both links use
 * port 1, where nothing listens, until a test rewrites them.
 */
const val DATABASE = """{"app_olkusz": {
  "language": [
    {"index": "pl", "folder": "Content-1-pl", "version": 1, "id": 1, "name": "Polski", "link": "http://127.0.0.1:1/pl.zip"},
    {"index": "en", "folder": "Content-2-en", "version": 1, "id": 2, "name": "English", "link": "http://127.0.0.1:1/en.zip"}
  ],
  "points": {
    "1": [{"id": 0, "name": "Rynek", "latitude": 50.2810, "longtitude": 19.5650, "radius": 30, "correct": 1,
           "description": "<p>Rynek</p>", "description_contrast": "<p>Rynek</p>", "puzzle": "Ile?", "answerA": "1", "answerB": "2", "answerC": "3"},
          {"id": 1, "name": "Bazylika", "latitude": 50.2820, "longtitude": 19.5660, "radius": 30, "correct": -1,
           "description": "<p>Bazylika</p>", "description_contrast": ""}],
    "2": [{"id": 0, "name": "Market square", "latitude": 50.2810, "longtitude": 19.5650, "radius": 30, "correct": -1,
           "description": "<p>Square</p>", "description_contrast": ""}]
  }
}}"""

/**
 * Opens the tour on route 1 with these tracks, with the media service bound and location allowed;
 * the map's tile downloads see no network.
 */
fun startTour(tracks: MutableList<Track>, contrastMode: Boolean = false): MainActivity {
    // The preferences are written before the activity is built, so it reads route 1, its tracks
    // and the content folder when it starts.
    val app = RuntimeEnvironment.getApplication()
    Preferences(app).apply {
        putInt("userRoute", 1)
        putMap("1_route", tracks)
        putString("contentFolder", "Content-1-pl")
        putBoolean("contrast_version_app", contrastMode)
    }
    // Keeps the global flag in step with the stored preference.
    contrast = contrastMode
    shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
    shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
    val service = Robolectric.buildService(MediaService::class.java).create().get()
    // Makes bindService hand the activity this service's binder, so MediaService runs in this JVM
    // without a real bind.
    shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, MediaService::class.java), service.onBind(null))
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Waits for the connection callback to set mediaService, for up to 5 s.
    idle { activity.mediaService != null }
    return activity
}

/** The button shows whole, at its minimum height at least, with its bottom above the other view's top. */
fun TextView.showsWholeAbove(below: View): Boolean {
    // getLocationInWindow fills x and y, and only y is used. For example, a top of 1000 and a
    // height of 120 end at 1120, which lies above a view whose top is 1150.
    fun top(view: View) = IntArray(2).also { view.getLocationInWindow(it) }[1]
    return height >= minHeight && top(this) + height <= top(below)
}
