package pl.renbelio.olkusz.BaseView

import androidx.appcompat.app.AppCompatActivity

import pl.renbelio.olkusz.Preferences.Preferences

open class BaseActivity : AppCompatActivity() {

    fun getPreferences(): Preferences = Preferences(this)
}
