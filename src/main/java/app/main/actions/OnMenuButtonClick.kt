/*
 * Click handler that ignores the clicked view and opens the settings sheet for the given activity.
 */
package app.main.actions

import android.view.View
import com.garmevia.ui.main.GarmeviaActivity

class OnMenuButtonClick(private val activity: GarmeviaActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        GarmeviaActivity.showSettingsSheet(activity)
    }
}
