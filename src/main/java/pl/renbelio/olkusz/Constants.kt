/*
 * Holds shared string and integer constants: server addresses, the map archive name, a relative
 * path to the routes file, preference keys and permission request codes.
 */
package pl.renbelio.olkusz

object Constants {
    const val BASE_URL = "https://guidecompany.example"
    const val URL = "$BASE_URL/App/app_guide/"
    const val LOCAL_URI_RENBELIO = "https://www.guidecompany.example"
    const val LOCAL_URI = "http://www.townhall.example/index.php?lang=pl"
    const val MAPS_ZIP_FILE = "Maps.zip"
    /**
     * Built by appending the archive name to URL, so renaming MAPS_ZIP_FILE also changes the
     * download address.
     */
    const val ZIP_URL = "$URL$MAPS_ZIP_FILE"
    const val ROUTES_FILE = "Maps/Maps/Routes.json"
    const val CONTRAST_VERSION = "contrast_version_app"
    const val ENABLE_PUSH_NOTIFICATION = "enable_push_notification"
    const val NOTHING = "NOTHING"
    const val IS_ROUTS_FILE = "routs_file_was_downloading"
    const val CONTENT_FOLDER = "contentFolder"
    const val ROUTES_LIST = "routesList"
    const val USERROUTE = "userRoute"
    const val PREFERENCE_START_TIME = "startTime"
    const val ROUTECOUNT = "routeCount"
    const val PREFERENCE_POINTS = "points"
    const val STORAGE_PERMISSIONS_REQUEST = 100
    const val LOCATION_REQUEST_PERMISSION = 10

}
