/*
 * Answers the pending geodata request with a null location. It runs the built event script in the
 * activity's WebView and sets no result callback.
 */
package app.main.actions

import com.garmevia.ui.main.GarmeviaActivity.LocationHolder
import app.bridge.EventMessages

class SendNullLocationAction(private val activityWrapper: LocationHolder) : () -> Unit {
    override fun invoke() {
        activityWrapper.activity.run {
            val response = EventMessages.buildGeodataEvent(pendingRequestId, null)
            webView.evaluateJavascript(response, null)
        }
    }
}
