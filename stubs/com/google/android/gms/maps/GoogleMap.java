package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain stand-in for the Maps SDK's GoogleMap (the renderer is not rebuilt): keeps its markers,
 * camera target, zoom and UI settings, and writes them as plain text on the fragment's view.
 */
public class GoogleMap {

    private final TextView mapTextView;
    private final UiSettings uiSettings = new UiSettings(this);
    private final List<MarkerOptions> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(TextView mapTextView) {
        this.mapTextView = mapTextView;
        show();
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * The Maps SDK's addMarker returns the new Marker. This one returns nothing and only records
     * the options and rewrites the text view.
     */
    public void addMarker(MarkerOptions markerOptions) {
        markers.add(markerOptions);
        show();
    }

    public void moveCamera(CameraUpdate cameraUpdate) {
        camera = cameraUpdate;
        show();
    }

    void show() {
        StringBuilder text = new StringBuilder();
        for (MarkerOptions marker : markers) {
            text.append("Marker: ").append(marker.getTitle()).append(" at ")
                    .append(format(marker.getPosition())).append('\n');
        }
        if (camera != null) {
            text.append("Camera: ").append(format(camera.target)).append(" zoom ").append(camera.zoom).append('\n');
        }
        text.append("Zoom controls: ").append(uiSettings.zoomControlsEnabled ? "on" : "off")
                .append(", map toolbar: ").append(uiSettings.mapToolbarEnabled ? "on" : "off");
        mapTextView.setText(text);
    }

    private static String format(LatLng latLng) {
        return latLng.latitude + ", " + latLng.longitude;
    }
}
