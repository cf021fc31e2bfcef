/*
 * Requests only the listed permissions not yet granted, and judges the answer the system returns.
 */
package pl.renbelio.olkusz.Utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

/**
 * Asks for the permissions of the list that are not granted yet, under requestCode.
 */
class ManagePermissions(
    private val activity: Activity,
    private val permissions: List<String>,
    private val requestCode: Int,
    private val context: Context
) {

    fun checkPermissions() {
        // Each permission is checked on its own, so one already granted is left out of the
        // request.
        val denied = permissions.filter {
            ContextCompat.checkSelfPermission(context, it) != PackageManager.PERMISSION_GRANTED
        }
        // With all granted, no request and so no dialog is made.
        if (denied.isNotEmpty()) ActivityCompat.requestPermissions(activity, denied.toTypedArray(), requestCode)
    }

    /**
     * An empty result array counts as refused.
     */
    fun processPermissionsResult(grantResults: IntArray): Boolean =
        grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
}
