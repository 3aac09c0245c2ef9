/*
 * Click handler that ignores the clicked view and asks GarmeviaActivity to minimize the given
 * activity.
 */
package app.main.actions

import android.view.View
import com.garmevia.ui.main.GarmeviaActivity

class OnMenuAltClick(private val activity: GarmeviaActivity) : (View) -> Unit {
    override fun invoke(view: View) {
        GarmeviaActivity.minimizeOf(activity)
    }
}
