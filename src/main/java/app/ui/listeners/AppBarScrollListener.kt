/*
 * Copies the content view's vertical scroll into the app bar's scrollOffset on every scroll
 * change.
 */
package app.ui.listeners

import android.view.ViewTreeObserver
import com.garmevia.ui.view.GarmeviaAppBar

class AppBarScrollListener(
    private val appBar: GarmeviaAppBar
) : ViewTreeObserver.OnScrollChangedListener {

    override fun onScrollChanged() {
        appBar.scrollOffset = appBar.contentView.scrollY

        // Only a collapsible, expanded bar recomputes its state.
        if (appBar.collapsible && appBar.expanded) {
            appBar.updateState()
        }
    }
}
