package pl.renbelio.olkusz.BaseView

import android.content.Context
import android.content.SharedPreferences

import org.joda.time.DateTime

import pl.renbelio.olkusz.Constants

/**
 * Keeps the time of the last tour unlock. With no unlock saved it reads as the epoch, so the tour
 * stays locked.
 */
object SharedPreferencesUtil {

    fun defaultPrefs(context: Context): SharedPreferences =
        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)

    fun readTourTime(prefs: SharedPreferences): DateTime = DateTime(prefs.getLong(Constants.PREFERENCE_START_TIME, 0))

    fun writeTourTime(prefs: SharedPreferences, millis: Long) =
        prefs.edit().putLong(Constants.PREFERENCE_START_TIME, millis).apply()
}
