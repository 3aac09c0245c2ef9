package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.GarmeviaActivity.ActivityDialogHolder

/**
 * Cancelling loading also reloads through the view model.
 */
class CancelLoadingAction(private val holder: ActivityDialogHolder) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.viewModelOf(holder.activity).loadSettings()
    }
}
