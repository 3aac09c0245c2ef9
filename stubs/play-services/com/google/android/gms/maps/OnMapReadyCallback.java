// Stands in for Google Play services' com.google.android.gms.maps.OnMapReadyCallback.
package com.google.android.gms.maps;

/** Gets the map once it is ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
