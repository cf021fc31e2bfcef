// Stand-in for the Estimote beacon SDK (a Bluetooth device): how near a ranged beacon is.
package com.estimote.coresdk.observation.region

import com.estimote.coresdk.recognition.packets.Beacon

enum class Proximity { IMMEDIATE, NEAR, FAR }

object RegionUtils {
    /** The log-distance estimate: metres = 10 ^ ((measuredPower - rssi) / 20). */
    @JvmStatic
    fun computeProximity(beacon: Beacon): Proximity {
        val metres = Math.pow(10.0, (beacon.measuredPower - beacon.rssi) / 20.0)
        return if (metres < 0.5) Proximity.IMMEDIATE else if (metres < 3.0) Proximity.NEAR else Proximity.FAR
    }
}
