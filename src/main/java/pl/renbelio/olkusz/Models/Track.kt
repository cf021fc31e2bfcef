package pl.renbelio.olkusz.Models

/**
 * A point of a route, as stored under app_olkusz/points/<n>. radius is in metres; correct is the
 * index (0..2) of the right answer, or -1 when the track has no question.
 */
class Track(
    var id: Int = 0,
    var name: String = "",
    var latitude: Double = 0.0,
    var longtitude: Double = 0.0,
    var radius: Int = 0,
    var description: String? = "",
    var description_contrast: String? = "",
    var correct: Int = -1,
    var puzzle: String? = "",
    var answerA: String? = "",
    var answerB: String? = "",
    var answerC: String? = "",
    var isEnabled: Boolean = false,
    var isChosen: Boolean = false,
    var isPlaying: Boolean = false,
    var isBeacon: Boolean = false,
    var map: Boolean = false
) {
    /** The id padded to two digits, as the content's files are named: 7 -> "07". */
    val stringWithLeadingZeros: String
        get() = id.toString().padStart(2, '0')
}
