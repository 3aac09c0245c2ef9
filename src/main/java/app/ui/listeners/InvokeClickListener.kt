package app.ui.listeners

import android.view.View

/**
 * Generic click listener that forwards clicks to a lambda.
 */
class InvokeClickListener(
    private val action: (View?) -> Any
) : View.OnClickListener {

    /**
     * The lambda's return value is discarded; only its side effect matters.
     */
    override fun onClick(v: View?) {
        action.invoke(v)
    }
}
