package com.google.android.gms.maps;

/** Stand-in for the Maps SDK's UiSettings: the switches the GoogleMap stand-in shows. */
public class UiSettings {

    private final GoogleMap googleMap;
    boolean zoomControlsEnabled;
    boolean mapToolbarEnabled;

    UiSettings(GoogleMap googleMap) {
        this.googleMap = googleMap;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        googleMap.show();
    }

    public void setMapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        googleMap.show();
    }
}
