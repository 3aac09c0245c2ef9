package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

/**
 * Closing the loading prompt triggers a reload through the view model.
 */
class CloseLoadingAction(private val activity: GarmeviaActivity) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.viewModelOf(activity).loadSettings()
    }
}
