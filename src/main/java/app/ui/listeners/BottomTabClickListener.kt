package app.ui.listeners

import android.view.View
import com.garmevia.ui.view.BottomTabItem

/**
 * Handles tab clicks with a simple callback.
 */
class BottomTabClickListener(
    private val action: (BottomTabItem) -> Unit
) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Throws ClassCastException if attached to a view that is not a BottomTabItem.
        action.invoke(v as BottomTabItem)
    }
}
