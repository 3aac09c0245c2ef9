/*
 * Tells the user that location permission was denied and offers a button that opens the settings
 * through activityResultHandler, asking for location again once that handler calls back.
 */
package miniapp.location

import app.settings.model.showDialog
import com.garmevia.garmevia.R
import com.garmevia.ui.map.GarmeviaMapActivity

class PermissionDeniedAction(private val activity: GarmeviaMapActivity) : () -> Unit {
    override fun invoke() {
        activity.showDialog(
            message = activity.getString(R.string.garmevia_location_permission_denied_text),
            leftButtonText = activity.getString(R.string.garmevia_open_settings_btn),
            leftAction = {
                activity.activityResultHandler.openSettings { GarmeviaMapActivity.requestLocation(activity) }
            }
        )
    }
}
