// Stands in for Google Play services' com.google.android.gms.location.LocationRequest.
package com.google.android.gms.location;

/** How often updates come; every caller asks for high accuracy, which is GPS. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
