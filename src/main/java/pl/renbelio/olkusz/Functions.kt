/*
 * Keeps app-wide state, such as the current location, language, content folder and track list, in
 * top-level mutable variables that any class in the process can read and change. It also adds
 * extension functions to Preferences that store, read and remove quiz answers under keys built
 * from a position.
 */
package pl.renbelio.olkusz

import android.location.Location

import pl.renbelio.olkusz.Models.Track
import pl.renbelio.olkusz.Preferences.Preferences

var currentLocation: Location? = null

var currentLang: String = "pl"

var contentFolder: String = ""

var listOfTracks = mutableListOf<Track>()

var enableBluetooth = false

var disablePlayer = false

var currentLat = 0.0

var currentLon = 0.0

var currentPoint = 0

var currentLangPosition = 0

var setLang = false

var contrast = false

/**
 * Each key is a prefix plus the position, so position 3 uses correct_3, answer1_3 and answer2_3.
 */
fun Preferences.setCorrectAnswer(position: Int) {
    this.putBoolean("correct_$position", true)
}

fun Preferences.isCorrectAnswer(position: Int): Boolean {
    return this.getBoolean("correct_$position")
}

fun Preferences.removeCorrectAnswer(position: Int) {
    this.remove("correct_$position")
}

fun Preferences.setAnswer1(position: Int, answer: Int) {
    this.putInt("answer1_$position", answer)
}

fun Preferences.getAnswer1(position: Int): Int {
    // Returns -1 when no answer is stored for this position.
    return this.getInt("answer1_$position", -1)
}

fun Preferences.removeAnswer1(position: Int) {
    this.remove("answer1_$position")
}

fun Preferences.setAnswer2(position: Int, answer: Int) {
    this.putInt("answer2_$position", answer)
}

fun Preferences.getAnswer2(position: Int): Int {
    return this.getInt("answer2_$position", -1)
}

fun Preferences.removeAnswer2(position: Int) {
    this.remove("answer2_$position")
}
