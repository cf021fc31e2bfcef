/*
 * Shows the tour on an osmdroid map. onViewCreated sets up the view and centres it on the mean
 * position of the tracks marked for the map. onShown, called then and again whenever the page
 * appears, rebuilds all markers from the current track list and the visitor's last position.
 */
package pl.renbelio.olkusz.fragment

import android.os.Bundle
import android.view.View

import org.osmdroid.config.Configuration
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker

import pl.renbelio.olkusz.BaseView.BaseFragment
import pl.renbelio.olkusz.R
import pl.renbelio.olkusz.currentLat
import pl.renbelio.olkusz.currentLon

/**
 * The tour's map: a marker for each track shown on the map and one for the visitor's position,
 * once there is one.
 */
class MapPageFragment : BaseFragment() {

    override fun getLayout(): Int = R.layout.fragment_map

    private lateinit var mapView: MapView

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // osmdroid sends this value as the user agent when fetching tiles, so it is set before the
        // map view loads any.
        Configuration.getInstance().userAgentValue = requireContext().packageName
        mapView = view.findViewById(R.id.map)
        mapView.setMultiTouchControls(true)
        if (preferences.getBoolean("contrast_version_app")) {
            view.setBackgroundColor(resources.getColor(R.color.ContrastBackground))
        }
        val tracks = getTracks().filter { it.map }
        mapView.controller.setZoom(15.0)
        if (tracks.isNotEmpty()) {
            // Example: tracks at latitudes 50.28 and 50.30 centre the map at latitude 50.29; with
            // no track on the map, the default centre stays.
            mapView.controller.setCenter(GeoPoint(tracks.map { it.latitude }.average(), tracks.map { it.longtitude }.average()))
        }
        onShown(0)
    }

    override fun onShown(position: Int) {
        // Guards calls that arrive before the view exists, when mapView is not yet set.
        if (view == null) return
        // Clearing first keeps repeated calls from stacking duplicate markers.
        mapView.overlays.clear()
        for (track in getTracks()) {
            if (track.map) addMarker(track.latitude, track.longtitude, track.name)
        }
        // A position of exactly 0,0 is taken as no fix yet, so no visitor marker is drawn.
        if (currentLat != 0.0 || currentLon != 0.0) {
            addMarker(currentLat, currentLon, getString(R.string.your_position)).icon = resources.getDrawable(
                if (preferences.getBoolean("contrast_version_app")) R.drawable.position_contrast else R.drawable.position)
        }
        mapView.invalidate()
    }

    private fun addMarker(latitude: Double, longitude: Double, name: String): Marker {
        val marker = Marker(mapView)
        marker.position = GeoPoint(latitude, longitude)
        marker.title = name
        mapView.overlays.add(marker)
        return marker
    }

    override fun onResume() {
        super.onResume()
        // The map view follows the fragment's resume and pause.
        mapView.onResume()
    }

    override fun onPause() {
        mapView.onPause()
        super.onPause()
    }
}
