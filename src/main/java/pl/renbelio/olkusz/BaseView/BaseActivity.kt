/*
 * Gives each activity its own Preferences store, built on first use and reused afterwards.
 */
package pl.renbelio.olkusz.BaseView

import androidx.appcompat.app.AppCompatActivity

import pl.renbelio.olkusz.Preferences.Preferences

open class BaseActivity : AppCompatActivity() {

    private val cachedPreferences by lazy { Preferences(this) }

    fun getPreferences(): Preferences = cachedPreferences
}
