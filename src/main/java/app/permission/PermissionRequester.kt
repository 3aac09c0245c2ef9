/*
 * Asks for fine location and sorts the answer into granted, denied, or denied with no rationale to
 * show, each going to a stored callback. requestLocationPermission stores its three callbacks,
 * then calls onAccess at once if the permission is already held or else launches the system
 * request. The owning activity must forward onRequestPermissionsResult here. Camera results are
 * sorted the same way, but this class only reads the camera callbacks, so a caller must assign
 * them and request the camera itself.
 */
package app.permission

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat

class PermissionRequester(
    val activity: Activity
) {
    /**
     * These codes arrive through permission results, not activity results, so sharing 1000 and
     * 1001 with ActivityResultHandler causes no clash.
     */
    val cameraRequestCode = 1000
    val fineLocationRequestCode = 1001

    var onLocationAccess: (() -> Unit)? = null
    var onLocationDenied: (() -> Unit)? = null
    var onLocationForeverDenied: (() -> Unit)? = null

    var onCameraAccess: (() -> Unit)? = null
    var onCameraDenied: (() -> Unit)? = null
    var onCameraForeverDenied: (() -> Unit)? = null

    fun requestLocationPermission(
        onAccess: () -> Unit,
        onDenied: () -> Unit,
        onForeverDenied: () -> Unit
    ) {
        onLocationAccess = onAccess
        onLocationDenied = onDenied
        onLocationForeverDenied = onForeverDenied

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
            == PackageManager.PERMISSION_GRANTED
        ) {
            onAccess()
        } else {
            ActivityCompat.requestPermissions(
                activity,
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                fineLocationRequestCode
            )
        }
    }

    fun onRequestPermissionsResult(
        activity: Activity,
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        // Only the first result is read, since each request asks for one permission; an empty
        // array counts as denied.
        val isGranted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED

        when (requestCode) {
            fineLocationRequestCode -> {
                when {
                    isGranted -> onLocationAccess?.invoke()
                    // A false rationale check after a denial is routed to the forever-denied
                    // callback.
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.ACCESS_FINE_LOCATION
                    ) -> onLocationForeverDenied?.invoke()
                    else -> onLocationDenied?.invoke()
                }
            }
            cameraRequestCode -> {
                when {
                    isGranted -> onCameraAccess?.invoke()
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        activity,
                        Manifest.permission.CAMERA
                    ) -> onCameraForeverDenied?.invoke()
                    else -> onCameraDenied?.invoke()
                }
            }
        }
    }
}
