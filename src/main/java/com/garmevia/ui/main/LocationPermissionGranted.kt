/*
 * Continues a location request once access is granted, choosing between the last known fix and a
 * prompt to turn location on. The LocationHolder base carries the activity, and each follow-up
 * action is handed this object.
 */
package com.garmevia.ui.main

import android.content.Context
import android.location.LocationManager
import app.main.actions.LastLocationListener
import app.main.actions.LocationSettingsRequest
import app.main.actions.SendNullLocationAction
import app.settings.model.SettingsParser
import com.garmevia.garmevia.R

/**
 * Run once location access is granted: answers the page with the device's location when GPS is on,
 * otherwise offers the system location settings.
 */
class LocationPermissionGranted(activity: GarmeviaActivity) : GarmeviaActivity.LocationHolder(activity) {
    override fun invoke() {
        val locationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Only the GPS provider is checked. When it is off, the dialog's confirm runs
        // LocationSettingsRequest and its cancel runs SendNullLocationAction.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            // addOnCompleteListener fires on success and on failure, so LastLocationListener sees
            // every outcome, including a null last location.
            GarmeviaActivity.getFusedLocationClientOf(activity).lastLocation
                .addOnCompleteListener(LastLocationListener(this))
        } else {
            SettingsParser.showDialog(
                activity,
                message = activity.getString(R.string.garmevia_system_location_disabled_text),
                confirmText = activity.getString(R.string.garmevia_open_location_settings_btn),
                onConfirm = LocationSettingsRequest(this),
                onCancel = SendNullLocationAction(this)
            )
        }
    }
}
