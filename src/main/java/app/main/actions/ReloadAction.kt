package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

/**
 * The menu's reload item: loads the settings again through the view model.
 */
class ReloadAction(private val activity: GarmeviaActivity) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.viewModelOf(activity).loadSettings()
    }
}
