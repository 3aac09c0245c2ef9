/*
 * Re-requests location access on the activity held by the originating LocationPermissionRequest.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class LocationSettingsCallback(private val locationAction: LocationPermissionRequest) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.requestLocationAccess(locationAction.activityHolder.activity)
    }
}
