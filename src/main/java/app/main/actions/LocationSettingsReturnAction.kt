/*
 * Requests location access again for the activity of the LocationSettingsRequest that stored this
 * as its resume callback.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class LocationSettingsReturnAction(private val requestHolder: LocationSettingsRequest) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.requestLocationAccess(requestHolder.activityWrapper.activity)
    }
}
