// Stand-in for the Google Play services client: the map's on-screen controls, kept as flags.
package com.google.android.gms.maps;

/**
 * Flags change nothing on screen; real settings show or hide controls.
 */
public class UiSettings {
    private boolean myLocationButton = true;
    private boolean compass = true;
    private boolean mapToolbar = true;

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }

    public void setCompassEnabled(boolean enabled) {
        compass = enabled;
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbar = enabled;
    }

    public boolean isMyLocationButtonEnabled() {
        return myLocationButton;
    }

    public boolean isCompassEnabled() {
        return compass;
    }

    public boolean isMapToolbarEnabled() {
        return mapToolbar;
    }
}
