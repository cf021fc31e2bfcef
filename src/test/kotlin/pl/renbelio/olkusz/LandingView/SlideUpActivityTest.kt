/*
 * Robolectric tests of the start menu under the Polish locale. setUpApp is called before each
 * start with the connection state and database contents wanted. The tests cover how routes are
 * read and stored, the menu offline, the push, route and Bluetooth dialogs, contrast mode, the
 * info screen, the button layout, and how the flag slider picks a route and switches the menu's
 * language. Each test starts with the tour unlocked, and most wait with idle until the
 * asynchronous database load has filled the preferences and the slider.
 */
package pl.renbelio.olkusz.LandingView

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry

import com.google.firebase.database.FirebaseDatabase
import com.google.gson.JsonParser

import java.io.File

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

import pl.renbelio.olkusz.DATABASE
import pl.renbelio.olkusz.LangSlider.LangMenu
import pl.renbelio.olkusz.Models.Language
import pl.renbelio.olkusz.Preferences.Preferences
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.currentLangPosition
import pl.renbelio.olkusz.enableBluetooth
import pl.renbelio.olkusz.idle
import pl.renbelio.olkusz.setUpApp
import pl.renbelio.olkusz.showsWholeAbove
import pl.renbelio.olkusz.unlockTour

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "pl")
class SlideUpActivityTest {

    /**
     * Runs before each test so that the code screen does not stop the menu.
     */
    @Before
    fun unlock() = unlockTour()

    private fun startMenu(): SlideUpActivity {
        val activity = Robolectric.buildActivity(SlideUpActivity::class.java).setup().get()
        // Waits until the second route's tracks are stored and the slider shows both flags, so the
        // checks do not race the asynchronous load.
        idle { Preferences(activity).has("2_route") && activity.findViewById<LangMenu>(R.id.main_menu).childCount == 2 }
        return activity
    }

    @Test
    fun onlineTheMenuReadsTheRoutesFromTheDatabase() {
        setUpApp()
        val activity = startMenu()
        val preferences = Preferences(activity)
        // Two routes are counted, the stored list keeps the database's order, pl then en, and each
        // route's tracks go under 1_route and 2_route.
        assertEquals(2, preferences.getInt("routeCount"))
        assertEquals(listOf("pl", "en"), preferences.getRoute("routesList").map { it.index })
        assertEquals(listOf("Rynek", "Bazylika"), preferences.getMap("1_route").map { it.name })
        assertEquals(listOf("Market square"), preferences.getMap("2_route").map { it.name })
        // the selected route comes first and shows its selected flag
        val first = activity.findViewById<LangMenu>(R.id.main_menu).getChildAt(0)
        // The selected flag shows selected_img and hides its plain image.
        assertEquals(View.VISIBLE, first.findViewById<View>(R.id.selected_img).visibility)
        assertEquals(View.GONE, first.findViewById<View>(R.id.img_item_menu).visibility)
    }

    @Test
    fun aClosedMenuStopsHearingTheDatabase() {
        setUpApp()
        val menu = Robolectric.buildActivity(SlideUpActivity::class.java).setup()
        idle { Preferences(menu.get()).has("2_route") }
        // Destroying the menu should end its database listener before the change below.
        menu.destroy()
        // The database now lists a single route; routeCount staying 2 shows the closed menu did
        // not hear it.
        FirebaseDatabase.getInstance().getReference("app_olkusz").child("language")
            .setValue(listOf(Language("de", "Content-3-de", 1, 3, "Deutsch")))
        idle()
        assertEquals(2, Preferences(menu.get()).getInt("routeCount"))
    }

    @Test
    fun offlineWithoutStoredRoutesAsksToConnectAndRetries() {
        // Offline with nothing stored from an earlier start.
        setUpApp(connected = false)
        val activity = Robolectric.buildActivity(SlideUpActivity::class.java).setup().get()
        // Waits for the alert whose message is the isConected string.
        idle { (ShadowDialog.getLatestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text ==
            activity.getString(R.string.isConected) }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.isConected), dialog.findViewById<TextView>(android.R.id.message)!!.text)
        // The positive button retries; a new dialog instance with the same message shows the retry
        // failed again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle { ShadowDialog.getLatestDialog() !== dialog }
        assertEquals(activity.getString(R.string.isConected),
            (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text)
    }

    @Test
    fun offlineWithStoredRoutesUsesThem() {
        setUpApp()
        // The first start stores the routes.
        startMenu()
        // the second start online finds the routes stored and counts them as downloaded
        assertTrue(Preferences(startMenu()).getBoolean("routs_file_was_downloading"))
        // Offline now, with an empty database, the menu still fills its two flags from the routes
        // stored earlier.
        setUpApp(connected = false, database = "{}")
        val activity = Robolectric.buildActivity(SlideUpActivity::class.java).setup().get()
        idle { activity.findViewById<LangMenu>(R.id.main_menu).childCount == 2 }
        assertEquals(2, activity.findViewById<LangMenu>(R.id.main_menu).childCount)
    }

    @Test
    fun thePushDialogStoresTheDeviceTokenOnYes() {
        setUpApp()
        val activity = startMenu()
        // The first Start press opens the push-notification dialog.
        activity.findViewById<Button>(R.id.StartBtn).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.notification_dialog_title),
            dialog.findViewById<TextView>(R.id.titleNotificationDialog).text)
        // Yes stores the choice and writes the device token into the database file under
        // app_olkusz/push.
        dialog.findViewById<Button>(R.id.positive_button).performClick()
        assertTrue(Preferences(activity).getBoolean("enable_push_notification"))
        val push = JsonParser.parseString(File(System.getProperty("olkusz.database.file")).readText())
            .asJsonObject["app_olkusz"].asJsonObject["push"].asJsonObject
        // Exactly one entry is written, and its id field repeats its own key.
        val token = push.keySet().single()
        assertEquals(token, push[token].asJsonObject["id"].asString)
        // once answered, Start asks for the route
        activity.findViewById<Button>(R.id.StartBtn).performClick()
        idle { ShadowDialog.getLatestDialog().findViewById<TextView?>(R.id.massage) != null }
        assertEquals(activity.getString(R.string.select_lang_alert) + " Polski ?",
            ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.massage).text)
    }

    @Test
    fun theAudioDescriptionRouteAsksForBluetoothAndTurnsBeaconsOn() {
        // Renaming the Polish route to Audiodeskrypcja makes the selected route the
        // audio-description one.
        setUpApp(database = DATABASE.replace("\"Polski\"", "\"Audiodeskrypcja\""))
        val activity = startMenu()
        // A stored false answer makes Start go on to the route and Bluetooth dialogs instead of
        // the push dialog.
        Preferences(activity).putBoolean("enable_push_notification", false)
        activity.findViewById<Button>(R.id.StartBtn).performClick()
        // The Bluetooth dialog shows over the route dialog, so both are looked up among all shown
        // dialogs.
        idle { ShadowDialog.getShownDialogs().any { it.findViewById<View?>(R.id.title_bluetooth) != null } }
        val bluetooth = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.isBluetooth), bluetooth.findViewById<TextView>(R.id.title_bluetooth).text)
        val route = ShadowDialog.getShownDialogs().first { it.findViewById<View?>(R.id.massage) != null } as Dialog
        // enableBluetooth stays false until the route is confirmed.
        assertFalse(enableBluetooth)
        // Confirming the route turns beacons on and stores route 1 as userRoute.
        route.findViewById<Button>(R.id.positive_button).performClick()
        assertTrue(enableBluetooth)
        assertEquals(1, Preferences(activity).getInt("userRoute"))
    }

    @Test
    fun theContrastButtonRecoloursTheMenu() {
        setUpApp()
        val activity = startMenu()
        // The contrast button stores the setting and restarts the menu with a new SlideUpActivity.
        activity.findViewById<Button>(R.id.contrastBtn).performClick()
        assertTrue(Preferences(activity).getBoolean("contrast_version_app"))
        val next = shadowOf(activity).nextStartedActivity
        assertEquals(SlideUpActivity::class.java.name, next.component!!.className)
        // The restarted menu, built from the recorded intent, must show the contrast background
        // and the button's off label.
        val contrasted = Robolectric.buildActivity(SlideUpActivity::class.java, next).setup().get()
        assertEquals(activity.getColor(R.color.ContrastBackground),
            (contrasted.findViewById<LinearLayout>(R.id.background).background as ColorDrawable).color)
        assertEquals(activity.getString(R.string.kontrast_button_off), contrasted.findViewById<Button>(R.id.contrastBtn).text)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // sizes text as drawn
    fun onTheDefaultScreenTheButtonsShowWholeAboveTheSponsorRow() {
        setUpApp()
        val activity = startMenu()
        // Each of the three menu buttons must fit whole above the sponsor row on the default
        // screen.
        for (id in listOf(R.id.StartBtn, R.id.AppInfoBtn, R.id.contrastBtn)) {
            assertTrue(activity.findViewById<Button>(id).showsWholeAbove(activity.findViewById(R.id.sponsorWrap)))
        }
    }

    @Test
    fun theInfoScreenShowsTheVersionAndGoesBackToTheMenu() {
        setUpApp()
        val activity = startMenu()
        activity.findViewById<Button>(R.id.AppInfoBtn).performClick()
        // The info screen is built from the intent the menu started.
        val info = Robolectric.buildActivity(InformationActivity::class.java, shadowOf(activity).nextStartedActivity).setup().get()
        // The test build's version name is 1.0.
        assertEquals("1.0", info.findViewById<TextView>(R.id.version).text)
        assertTrue(activity.isFinishing) // the info screen's back starts a new menu
        // Tapping rl_menu closes the info screen and starts a fresh menu.
        info.findViewById<View>(R.id.rl_menu).performClick()
        assertTrue(info.isFinishing)
        assertEquals(SlideUpActivity::class.java.name, shadowOf(info).nextStartedActivity.component!!.className)
    }

    /**
     * The finger moves the slider by dx and it comes to rest. (Under Robolectric, RecyclerView's
     * settle animations run on a clock that lags, so the rest is reported as RecyclerView would.)
     */
    private fun slide(menu: LangMenu, dx: Int) {
        // scrollBy moves the slider at once, with no fling or snap animation.
        menu.scrollBy(dx, 0)
        // Reporting the idle state straight to the layout manager runs its rest handling, which
        // selects the centred flag.
        menu.layoutManager!!.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE)
    }

    @Test
    fun aTappedFlagAloneShowsSelected() {
        setUpApp()
        val menu = startMenu().findViewById<LangMenu>(R.id.main_menu)
        // The tap scrolls flag 1 to the centre and marks it selected.
        menu.getChildAt(1).performClick()
        // notifyDataSetChanged only asks for a layout, so measuring and laying out again rebinds
        // the holders with the new selection.
        menu.measure(View.MeasureSpec.makeMeasureSpec(menu.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(menu.height, View.MeasureSpec.EXACTLY))
        menu.layout(menu.left, menu.top, menu.right, menu.bottom)
        fun selected(position: Int) = menu.findViewHolderForLayoutPosition(position)!!.itemView.findViewById<View>(R.id.selected_img).visibility
        // The first flag loses its selected look once the second one is chosen.
        assertEquals(View.GONE, selected(0))
        assertEquals(View.VISIBLE, selected(1))
    }

    @Test
    fun theSliderPicksTheFlagAtItsOwnCentreAndSurvivesReattaching() {
        setUpApp()
        val menu = startMenu().findViewById<LangMenu>(R.id.main_menu)
        // Shifting the whole slider by one flag width moves it in its parent; the pick must still
        // use the slider's own centre, so flag 0 stays chosen.
        menu.offsetLeftAndRight(menu.getChildAt(1).left - menu.getChildAt(0).left) // as by a margin
        // A zero slide only reports rest, making the layout manager pick.
        slide(menu, 0)
        assertEquals(0, currentLangPosition)
        val parent = menu.parent as ViewGroup
        val index = parent.indexOfChild(menu)
        // Removing and re-adding the slider must leave it attached without an exception.
        parent.removeView(menu)
        parent.addView(menu, index)
        assertTrue(menu.isAttachedToWindow)
    }

    @Test
    fun theFlagSliderSwitchesTheMenuLanguage() {
        setUpApp()
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true) // as under a finger
        val activity = startMenu()
        val menu = activity.findViewById<LangMenu>(R.id.main_menu)
        val title = activity.findViewById<TextView>(R.id.slideUpTitle)
        // Before any slide the title is the Polish one.
        assertEquals("Olkusz – audioprzewodnik", title.text)
        // Sliding by the distance between the first two flags centres the second, English route.
        slide(menu, menu.getChildAt(1).left - menu.getChildAt(0).left)
        // The title, greeting and info button switch to English, and flag 1 shows selected.
        idle { title.text == "Olkusz – audio guide" }
        assertEquals("Welcome to Olkusz", activity.findViewById<TextView>(R.id.slideUpName).text)
        assertEquals("Information", activity.findViewById<Button>(R.id.AppInfoBtn).text)
        assertEquals(View.VISIBLE, menu.findViewHolderForLayoutPosition(1)!!.itemView.findViewById<View>(R.id.selected_img).visibility)
        // Scrolling back by the current offset returns to flag 0 and the Polish texts.
        slide(menu, -menu.computeHorizontalScrollOffset())
        idle { title.text == "Olkusz – audioprzewodnik" }
        assertEquals("Witamy w Olkuszu", activity.findViewById<TextView>(R.id.slideUpName).text)
    }
}
