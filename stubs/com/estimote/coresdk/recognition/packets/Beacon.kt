// Stand-in for the Estimote beacon SDK (a Bluetooth device): a ranged beacon.
package com.estimote.coresdk.recognition.packets

class Beacon(val major: Int, val rssi: Int, val measuredPower: Int)
