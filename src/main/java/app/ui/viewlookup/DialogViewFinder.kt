/*
 * Deferred lookup of a view by id inside a dialog, repeated per invocation.
 */
package app.ui.viewlookup

import android.app.Dialog
import android.view.View

internal class DialogViewFinder(private val dialog: Dialog, private val viewId: Int) : () -> Any? {
    override fun invoke(): Any? = dialog.findViewById<View>(viewId)
}
