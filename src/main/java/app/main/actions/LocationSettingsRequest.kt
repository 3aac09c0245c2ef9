/*
 * Opens the system location-source settings screen for a result. It first stores a
 * LocationSettingsReturnAction as the permissions helper's resume callback, which requests
 * location access again.
 */
package app.main.actions

import android.content.Intent
import android.provider.Settings
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.GarmeviaActivity.LocationHolder

class LocationSettingsRequest(val activityWrapper: LocationHolder) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.getPermissionsOf(activityWrapper.activity).run {
            // Set before launching, so the callback is already stored when settings is opened
            // under resumeRequestCode.
            resumeCallback = LocationSettingsReturnAction(this@LocationSettingsRequest)
            activity.startActivityForResult(
                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                resumeRequestCode
            )
        }
    }
}
