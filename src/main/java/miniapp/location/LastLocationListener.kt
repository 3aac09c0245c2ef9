/*
 * Moves the owning check's map to the last known location, passing on its animateCamera and
 * showMyLocation flags. When no usable location comes back, it registers a high-accuracy update
 * request instead. The callback for that request moves the map on its first result and then
 * unregisters itself, so the camera moves once. The activity also keeps a reference to that
 * callback in its locationCallback field.
 */
package miniapp.location

import android.location.Location
import com.garmevia.ui.map.GarmeviaMapActivity
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

class LastLocationListener(private val owner: GpsLocationCheck) : OnCompleteListener<Location> {
    override fun onComplete(myLastLocation: Task<Location>) {
        // A failed task, or a completed one with a null result when the device has no last known
        // location, falls back to a fresh update.
        if (myLastLocation.isSuccessful && myLastLocation.result != null) {
            GarmeviaMapActivity.moveToLocation(
                owner.activity,
                myLastLocation.result!!,
                owner.animateCamera,
                owner.showMyLocation
            )
        } else {
            // No last known location: request a single fresh update
            val request = LocationRequest.create()
                .setInterval(5000L)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY)
            // Removing itself inside onLocationResult means only the first delivered result moves
            // the camera; the 5000 ms interval matters only until then.
            val callback = object : LocationCallback() {
                override fun onLocationResult(locationResult: LocationResult) {
                    GarmeviaMapActivity.moveToLocation(
                        owner.activity,
                        locationResult.lastLocation,
                        owner.animateCamera, owner.showMyLocation
                    )
                    GarmeviaMapActivity.getFusedLocationClient(owner.activity).removeLocationUpdates(this)
                }
            }

            // Stored before updates are requested, so the activity already holds the callback when
            // the first result can arrive.
            owner.activity.locationCallback = callback
            GarmeviaMapActivity.getFusedLocationClient(owner.activity)
                .requestLocationUpdates(request, callback, null)
        }
    }
}
