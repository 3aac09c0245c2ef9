/*
 * Defers an activity view lookup by id until invoked, returning null when absent.
 */
package app.ui.viewlookup

import android.app.Activity
import android.view.View

internal class ActivityViewFinder(private val activity: Activity, private val viewId: Int) : () -> Any? {
    override fun invoke(): Any? = activity.findViewById<View>(viewId)
}
