/*
 * Centres the map on the user when the GPS provider is on. It turns on the map's my-location layer
 * and asks the fused client for the last known location, which LastLocationListener receives
 * together with this check's flags. With GPS off, it shows a dialog that leads to the system
 * location settings and repeats the location request afterwards.
 */
package miniapp.location

import android.content.Intent
import android.location.LocationManager
import android.provider.Settings
import app.settings.model.showDialog
import com.garmevia.garmevia.R
import com.garmevia.ui.map.GarmeviaMapActivity

class GpsLocationCheck(
    val activity: GarmeviaMapActivity,
    val animateCamera: Boolean,
    val showMyLocation: Boolean
) : () -> Unit {
    override fun invoke() {
        if (activity.locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            activity.googleMap?.setMyLocationEnabled(true)
            // Keeps the location dot but hides the map's built-in my-location button.
            activity.googleMap?.uiSettings?.isMyLocationButtonEnabled = false
            val task = GarmeviaMapActivity.getFusedLocationClient(activity).lastLocation
            task.addOnCompleteListener(LastLocationListener(this))
        } else {
            // The resume callback is assigned before the settings screen is started under
            // resumeRequestCode, so requestLocation runs again when the handler fires it.
            activity.showDialog(
                message = activity.getString(R.string.garmevia_system_location_disabled_text),
                leftButtonText = activity.getString(R.string.garmevia_open_location_settings_btn),
                leftAction = {
                    val permissionUtils = activity.activityResultHandler
                    permissionUtils.resumeCallback = {
                        GarmeviaMapActivity.requestLocation(activity)
                    }
                    permissionUtils.activity.startActivityForResult(
                        Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                        permissionUtils.resumeRequestCode
                    )
                }
            )
        }
    }
}
