/*
 * Robolectric tests of the code screen. A fresh install shows the code block, refuses blank and
 * wrong codes, and opens the start menu on the right code and keeps that unlock. An unlock stored
 * too long ago asks again until unlockTour runs.
 */
package pl.renbelio.olkusz.LandingView

import android.view.View
import android.widget.Button
import android.widget.EditText

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

import pl.renbelio.olkusz.BaseView.SharedPreferencesUtil
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.unlockTour

@RunWith(RobolectricTestRunner::class)
class CodeUnlockActivityTest {

    @Test
    fun freshInstallAsksForTheCode() {
        val activity = Robolectric.buildActivity(CodeUnlockActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.codeUnlockBlock).visibility)
        val code = activity.findViewById<EditText>(R.id.codeEdit)
        val button = activity.findViewById<Button>(R.id.codeBtn)

        // Only spaces count as blank input: a toast asks for the code and nothing starts.
        code.setText("   ")
        button.performClick()
        assertEquals("Wpisz Kod", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(activity).nextStartedActivity)

        // A wrong code empties the field and starts nothing.
        code.setText("1111")
        button.performClick()
        assertEquals("", code.text.toString())
        assertNull(shadowOf(activity).nextStartedActivity)

        code.setText("4321")
        button.performClick()
        assertEquals(SlideUpActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        // the unlock is kept: the next start skips the code screen
        val again = Robolectric.buildActivity(CodeUnlockActivity::class.java).setup().get()
        assertEquals(SlideUpActivity::class.java.name, shadowOf(again).nextStartedActivity.component!!.className)
    }

    @Test
    fun anUnlockOlderThanADayAsksAgain() {
        val prefs = SharedPreferencesUtil.defaultPrefs(RuntimeEnvironment.getApplication())
        // 25 * 3600 * 1000 ms is 25 hours, just over a day before now.
        SharedPreferencesUtil.writeTourTime(prefs, System.currentTimeMillis() - 25 * 3600 * 1000L)
        val activity = Robolectric.buildActivity(CodeUnlockActivity::class.java).setup().get()
        // Nothing started means the code screen stayed and asks again.
        assertNull(shadowOf(activity).nextStartedActivity)
        unlockTour()
        // After unlockTour, a new activity passes straight to the menu.
        val unlocked = Robolectric.buildActivity(CodeUnlockActivity::class.java).setup().get()
        assertEquals(SlideUpActivity::class.java.name, shadowOf(unlocked).nextStartedActivity.component!!.className)
    }
}
