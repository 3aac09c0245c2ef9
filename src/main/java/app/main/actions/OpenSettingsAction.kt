/*
 * Starts MiniappSettingsActivity from the given activity. The intent carries the view model's
 * appId under the garmevia_app_id key.
 */
package app.main.actions

import android.content.Intent
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.settings.MiniappSettingsActivity

class OpenSettingsAction(private val activity: GarmeviaActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, MiniappSettingsActivity::class.java)
                .putExtra("garmevia_app_id", GarmeviaActivity.viewModelOf(activity).appId)
        )
    }
}
