// Stands in for Google Play services' com.google.android.gms.location.LocationServices (not available here).
package com.google.android.gms.location;

import android.content.Context;

/** Hands out the location client. */
public class LocationServices {
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }
}
