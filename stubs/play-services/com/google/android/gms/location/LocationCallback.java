// Stands in for Google Play services' com.google.android.gms.location.LocationCallback.
package com.google.android.gms.location;

import android.location.LocationListener;

/** Gets each location update; the client keeps the system listener it registered here. */
public abstract class LocationCallback {
    LocationListener listener;

    public abstract void onLocationResult(LocationResult result);
}
