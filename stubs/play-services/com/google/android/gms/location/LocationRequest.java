// Stands in for Google Play services' com.google.android.gms.location.LocationRequest.
package com.google.android.gms.location;

/** How often updates come and from which provider: high accuracy is GPS, anything else the network. */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long interval;
    int priority;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }
}
