/*
 * Opens the permissions helper's settings flow and hands it a LocationSettingsCallback that
 * re-requests location access.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class LocationPermissionRequest(val activityHolder: ActivityCaptureHolder) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.getPermissionsOf(activityHolder.activity)
            .openSettings(LocationSettingsCallback(this))
    }
}
