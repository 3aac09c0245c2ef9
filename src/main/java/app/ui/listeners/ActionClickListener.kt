package app.ui.listeners

import android.view.View

/**
 * Generic click listener that relies on a lambda block.
 */
class ActionClickListener(
    private val action: (View?) -> Any
) : View.OnClickListener {

    /**
     * Any return value from the lambda is ignored.
     */
    override fun onClick(v: View?) {
        action.invoke(v)
    }
}
