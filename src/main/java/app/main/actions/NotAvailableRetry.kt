package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.GarmeviaActivity.ActivityDialogHolder

/**
 * The not-available error's retry: loads the settings again through the view model.
 */
class NotAvailableRetry(private val holder: ActivityDialogHolder) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.viewModelOf(holder.activity).loadSettings()
    }
}
