package pl.renbelio.olkusz.Models

/**
 * A route in one language, as stored under app_olkusz/language; the last three fields are the
 * slider's view state.
 */
class Language(
    var index: String = "",
    var folder: String = "",
    var version: Int = 0,
    var id: Int = 0,
    var name: String = "",
    var link: String = "",
    var itemImage: Int = 0,
    var selectedImage: Int = 0,
    var isSelected: Boolean = false
)
