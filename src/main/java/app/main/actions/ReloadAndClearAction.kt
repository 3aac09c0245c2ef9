/*
 * Clears the WebView's back history and its cache, disk files included, then reloads the current
 * page.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity

class ReloadAndClearAction(private val activity: GarmeviaActivity) : () -> Unit {
    override fun invoke() {
        GarmeviaActivity.getWebViewOf(activity).run {
            clearHistory()
            activity.webView.clearCache(true)
            activity.webView.reload()
        }
    }
}
