package app.core.ui.util

import android.view.View
import app.ui.viewlookup.ViewChildFinder

/** Removes the view from the layout. */
fun View.hide() {
    visibility = View.GONE
}

fun View.show() {
    visibility = View.VISIBLE
}

/**
 * Finds the child view with this id on first use; a missing or mistyped id throws then.
 */
@Suppress("UNCHECKED_CAST")
fun <T : View> View.lazyView(id: Int): Lazy<T> = lazy { ViewChildFinder(this, id).invoke() as T }
