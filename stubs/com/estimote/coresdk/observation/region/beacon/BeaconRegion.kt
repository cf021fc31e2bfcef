// Stand-in for the Estimote beacon SDK (a Bluetooth device): a region; null major/minor match any.
package com.estimote.coresdk.observation.region.beacon

import java.util.UUID

data class BeaconRegion(val identifier: String, val proximityUUID: UUID?, val major: Int?, val minor: Int?)
