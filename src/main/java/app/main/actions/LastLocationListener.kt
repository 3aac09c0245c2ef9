package app.main.actions

import android.location.Location
import com.garmevia.ui.main.GarmeviaActivity
import com.garmevia.ui.main.GarmeviaActivity.LocationHolder
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import app.bridge.EventMessages

/**
 * Answers the pending geodata request with the last known fix, or with one fresh update when there is none.
 */
class LastLocationListener(private val activityWrapper: LocationHolder) : OnCompleteListener<Location> {

    override fun onComplete(task: Task<Location>) {
        // A failed task, like a successful one with no cached fix, falls back to a fresh update.
        if (task.isSuccessful && task.result != null) {
            activityWrapper.activity.run {
                // The reply is tagged with pendingRequestId so the page can match it to its
                // request.
                val response = EventMessages.buildGeodataEvent(pendingRequestId, task.result)
                webView.evaluateJavascript(response, null)
            }
        } else {
            // No last known location: ask for a single fresh update
            GarmeviaActivity.getFusedLocationClientOf(activityWrapper.activity)
                .requestLocationUpdates(
                    LocationRequest.create()
                        .setInterval(5_000)
                        .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY),
                    object : LocationCallback() {
                        // result.lastLocation may be null; the null is passed through to the
                        // script unchanged.
                        override fun onLocationResult(result: LocationResult) {
                            activityWrapper.activity.run {
                                val response = EventMessages.buildGeodataEvent(pendingRequestId, result.lastLocation)
                                webView.evaluateJavascript(response, null)
                            }
                            // Removing this callback ends updates so later fixes never send
                            // duplicate replies.
                            GarmeviaActivity.getFusedLocationClientOf(activityWrapper.activity).removeLocationUpdates(this)
                        }
                    }.also { activityWrapper.activity.locationCallback = it },
                    null
                )
        }
    }
}
