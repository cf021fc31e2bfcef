package pl.renbelio.olkusz.BaseView

import androidx.appcompat.app.AppCompatActivity

import io.reactivex.disposables.CompositeDisposable

import pl.renbelio.olkusz.Preferences.Preferences

/**
 * The start menu's base: its preferences, and the subscriptions that end with the activity.
 */
open class Base : AppCompatActivity() {

    val preferences by lazy { Preferences(this) }
    val disposable = CompositeDisposable()

    override fun onDestroy() {
        disposable.clear()
        super.onDestroy()
    }
}
