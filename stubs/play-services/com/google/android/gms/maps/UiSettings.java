// Stands in for Google Play services' com.google.android.gms.maps.UiSettings.
package com.google.android.gms.maps;

/** Which of the map's own controls are shown. */
public class UiSettings {
    private boolean myLocationButtonEnabled = true;

    UiSettings() {
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButtonEnabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButtonEnabled = enabled;
    }
}
