/*
 * Runs the route-choice flow from the start menu against a local HTTP server, then the download
 * and update screens it leads to. It checks which activity opens next, what gets unpacked and
 * which content version is recorded. Each test calls setUpApp with its own database text, in which
 * database rewrites the pl link to this server's port and sets the route's version. The server
 * zips one picture and one audio file for track 0 and answers 404 on another path. Activities are
 * built by hand from the intents the previous screen started, and run waits until each one
 * finishes.
 */
package pl.renbelio.olkusz.ViewDownload_Update

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.widget.Button
import android.widget.ImageView

import com.sun.net.httpserver.HttpServer

import java.io.ByteArrayOutputStream
import java.io.File
import java.net.InetSocketAddress
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

import pl.renbelio.olkusz.DATABASE
import pl.renbelio.olkusz.LandingView.SlideUpActivity
import pl.renbelio.olkusz.LangSlider.LangMenu
import pl.renbelio.olkusz.MainActivity
import pl.renbelio.olkusz.Preferences.Preferences
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.idle
import pl.renbelio.olkusz.setUpApp
import pl.renbelio.olkusz.startTour
import pl.renbelio.olkusz.unlockTour

@RunWith(RobolectricTestRunner::class)
class DownloadActivityTest {

    /**
     * Bound to loopback on an ephemeral port. Tests read the port from server.address.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)

    /** The route's content: a picture and an audio file for track 0. */
    private fun content(): ByteArray {
        val picture = ByteArrayOutputStream()
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, picture)
        val zip = ByteArrayOutputStream()
        ZipOutputStream(zip).use {
            it.putNextEntry(ZipEntry("Content/Pictures/00.jpg")); it.write(picture.toByteArray())
            it.putNextEntry(ZipEntry("Content/Audio/00.mp3")); it.write(ByteArray(64))
        }
        return zip.toByteArray()
    }

    @Before
    fun serve() {
        val zip = content()
        server.createContext("/pl.zip") { it.sendResponseHeaders(200, zip.size.toLong()); it.responseBody.use { body -> body.write(zip) } }
        // The −1 length sends the 404 with no body.
        server.createContext("/missing.zip") { it.sendResponseHeaders(404, -1); it.close() }
        server.start()
        // Each test calls setUpApp itself with its own database, so only the server and the tour
        // time are set here.
        unlockTour()
    }

    @After
    fun stop() = server.stop(0)

    /**
     * Only the pl entry has "id": 1, so database(2) turns its text into "version": 2, "id": 1 and
     * leaves en at version 1.
     */
    private fun database(version: Int) = DATABASE
        .replace("http://127.0.0.1:1/pl.zip", "http://127.0.0.1:${server.address.port}/pl.zip")
        .replace("\"version\": 1, \"id\": 1", "\"version\": $version, \"id\": 1")

    /** Start on the menu, then Yes in the route dialog: the screen that the app opens next. */
    private fun chooseTheRoute(): Intent {
        val menu = Robolectric.buildActivity(SlideUpActivity::class.java).setup().get()
        // It waits until both routes are stored and the language menu shows the two languages of
        // DATABASE.
        idle { Preferences(menu).has("2_route") && menu.findViewById<LangMenu>(R.id.main_menu).childCount == 2 }
        // Turned off before Start, so no push notification setup is involved.
        Preferences(menu).putBoolean("enable_push_notification", false)
        menu.findViewById<Button>(R.id.StartBtn).performClick()
        idle { ShadowDialog.getLatestDialog()?.findViewById<Button?>(R.id.positive_button) != null }
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.positive_button).performClick()
        // Returns the intent without starting it, so the test can build the next activity from it.
        return shadowOf(menu).nextStartedActivity
    }

    private fun <T : Activity> run(type: Class<T>, intent: Intent): T {
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        idle { activity.isFinishing }
        return activity
    }

    @Test
    fun aRouteWithoutContentIsDownloadedUnpackedAndOpened() {
        setUpApp(database = database(1))
        val intent = chooseTheRoute()
        assertEquals(DownloadActivity::class.java.name, intent.component!!.className)
        val download = run(DownloadActivity::class.java, intent)
        val folder = File(download.getExternalFilesDir(null), "Content-1-pl/Content")
        assertTrue(File(folder, "Pictures/00.jpg").isFile)
        assertTrue(File(folder, "Audio/00.mp3").isFile)
        // The unpacked version is stored under the folder name. A later check compares against it.
        assertEquals(1, Preferences(download).getInt("Content-1-pl"))
        assertEquals(MainActivity::class.java.name, shadowOf(download).nextStartedActivity.component!!.className)

        // Reopens the tour with the route that the download stored, to show that track 0's picture
        // now loads from the unpacked folder.
        val tour = startTour(Preferences(download).getMap("1_route"))
        tour.onOpenDetails(0)
        assertNotNull(tour.findViewById<ImageView>(R.id.imageDesc).drawable)

        // chosen again, the route opens the tour at once
        assertEquals(MainActivity::class.java.name, chooseTheRoute().component!!.className)
    }

    @Test
    fun aNewerVersionAsksToUpdate() {
        setUpApp(database = database(2))
        // With version 1 stored and 2 in the database, choosing the route leads to UpdateActivity.
        Preferences(org.robolectric.RuntimeEnvironment.getApplication()).putInt("Content-1-pl", 1)
        val intent = chooseTheRoute()
        assertEquals(UpdateActivity::class.java.name, intent.component!!.className)

        // The same intent builds two UpdateActivity instances: one declines, opening the tour on
        // the old content, and one accepts.
        val cancel = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        cancel.findViewById<Button>(R.id.updateCancel).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(cancel).nextStartedActivity.component!!.className)

        val ok = Robolectric.buildActivity(UpdateActivity::class.java, intent).setup().get()
        ok.findViewById<Button>(R.id.updateOk).performClick()
        val download = run(DownloadActivity::class.java, shadowOf(ok).nextStartedActivity)
        // The update replaces the stored version with the database's 2.
        assertEquals(2, Preferences(download).getInt("Content-1-pl"))
    }

    @Test
    fun aFailedDownloadStoresNothingAndReturnsToTheMenu() {
        setUpApp()
        // The version is passed as a string extra. setUpApp's default database is not used for the
        // link, which points at the path that answers 404.
        val intent = Intent().putExtra("folder", "Content-1-pl").putExtra("version", "1")
            .putExtra("link", "http://127.0.0.1:${server.address.port}/missing.zip")
        val download = run(DownloadActivity::class.java, intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), DownloadActivity::class.java))
        // After the 404 no version is recorded, so the route still counts as not downloaded.
        assertFalse(Preferences(download).has("Content-1-pl"))
        assertEquals(SlideUpActivity::class.java.name, shadowOf(download).nextStartedActivity.component!!.className)
    }
}
