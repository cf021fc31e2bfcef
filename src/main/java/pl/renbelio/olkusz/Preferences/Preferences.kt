/*
 * Wraps one private SharedPreferences file named "preferences" with typed getters and setters.
 * Every write goes through apply, so it shows in memory at once and reaches disk in the
 * background. Route and track lists are stored as Gson JSON strings and read back through a
 * TypeToken, so their elements come back as Language and Track objects.
 */
package pl.renbelio.olkusz.Preferences

import android.content.Context

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import pl.renbelio.olkusz.Models.Language
import pl.renbelio.olkusz.Models.Track

/**
 * The app's key-value store. Route and track lists are kept as JSON; an absent list reads as empty.
 */
class Preferences(context: Context) {

    private val prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE)
    private val gson = Gson()

    fun putBoolean(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    /**
     * An absent key reads as false, so "never set" and "set to false" cannot be told apart here;
     * use has for that.
     */
    fun getBoolean(key: String): Boolean = prefs.getBoolean(key, false)

    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    fun getInt(key: String, default: Int = 0): Int = prefs.getInt(key, default)

    fun putLong(key: String, value: Long) = prefs.edit().putLong(key, value).apply()

    fun putString(key: String, value: String) = prefs.edit().putString(key, value).apply()

    fun getString(key: String): String? = prefs.getString(key, null)

    fun has(key: String): Boolean = prefs.contains(key)

    fun remove(key: String) = prefs.edit().remove(key).apply()

    fun putRoute(key: String, list: List<Language>) = putString(key, gson.toJson(list))

    /**
     * With nothing stored, getString gives null, Gson's fromJson returns null for a null string,
     * and the elvis turns that into an empty list.
     */
    fun getRoute(key: String): ArrayList<Language> =
        gson.fromJson(getString(key), object : TypeToken<ArrayList<Language>>() {}.type) ?: ArrayList()

    fun putMap(key: String, list: List<Track>) = putString(key, gson.toJson(list))

    fun getMap(key: String): MutableList<Track> =
        gson.fromJson(getString(key), object : TypeToken<ArrayList<Track>>() {}.type) ?: ArrayList()
}
