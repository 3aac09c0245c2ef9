/*
 * Answers the pending geodata request with no location, by evaluating the built event script in
 * the activity's WebView.
 */
package app.main.actions

import app.bridge.EventMessages

class LocationFallbackAction(private val activityHolder: ActivityCaptureHolder) : () -> Unit {
    override fun invoke() {
        activityHolder.activity.run {
            val response = EventMessages.buildGeodataEvent(pendingRequestId, null)
            webView.evaluateJavascript(response, null)
        }
    }
}
