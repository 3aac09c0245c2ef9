/*
 * Searches a view's own hierarchy for the id each time it is invoked.
 */
package app.ui.viewlookup

import android.view.View

internal class ViewChildFinder(private val view: View, private val viewId: Int) : () -> Any? {
    override fun invoke(): Any? = view.findViewById<View>(viewId)
}
