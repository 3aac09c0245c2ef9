/*
 * Click handler that ignores the clicked view and runs the activity's back handling.
 */
package app.main.actions

import android.view.View
import com.garmevia.ui.main.GarmeviaActivity

class OnBackPressedClick(private val activity: GarmeviaActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        activity.onBackPressed()
    }
}
