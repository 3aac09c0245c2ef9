package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.GarmeviaActivity.ActivityDialogHolder

/**
 * Retrying loading reloads through the activity's view model.
 */
class RetryLoadingAction(private val holder: ActivityDialogHolder) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.viewModelOf(holder.activity).loadSettings()
    }
}
