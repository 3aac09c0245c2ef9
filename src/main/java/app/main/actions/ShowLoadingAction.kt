package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.GarmeviaActivity.ActivityDialogHolder

/**
 * Despite its name, this reloads through the activity's view model.
 */
class ShowLoadingAction(private val holder: ActivityDialogHolder) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.viewModelOf(holder.activity).loadSettings()
    }
}
