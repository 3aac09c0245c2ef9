/*
 * Starts MiniappAboutActivity from the given activity. The intent carries the view model's appId
 * under the garmevia_app_id key.
 */
package app.main.actions

import android.content.Intent
import com.garmevia.ui.about.MiniappAboutActivity
import com.garmevia.ui.main.GarmeviaActivity

class OpenAboutAction(private val activity: GarmeviaActivity) : () -> Unit {
    override fun invoke() {
        activity.startActivity(
            Intent(activity, MiniappAboutActivity::class.java)
                .putExtra("garmevia_app_id", GarmeviaActivity.viewModelOf(activity).appId)
        )
    }
}
