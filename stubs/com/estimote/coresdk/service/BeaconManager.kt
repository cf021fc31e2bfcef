// Stand-in for the Estimote beacon SDK (a Bluetooth device): it scans nothing. A try plays the
// device by handing beacons to the ranging listener.
package com.estimote.coresdk.service

import android.content.Context

import com.estimote.coresdk.observation.region.beacon.BeaconRegion
import com.estimote.coresdk.recognition.packets.Beacon

class BeaconManager(context: Context) {

    interface BeaconRangingListener {
        fun onBeaconsDiscovered(beaconRegion: BeaconRegion?, beacons: MutableList<Beacon>?)
    }

    fun interface ServiceReadyCallback {
        fun onServiceReady()
    }

    fun setForegroundScanPeriod(scanPeriodMillis: Long, waitTimeMillis: Long) {
    }

    fun setRangingListener(listener: BeaconRangingListener) {
    }

    fun connect(callback: ServiceReadyCallback) = callback.onServiceReady()

    fun startRanging(region: BeaconRegion) {
    }

    fun stopRanging(region: BeaconRegion) {
    }

    fun disconnect() {
    }
}
