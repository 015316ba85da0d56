package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Plain stand-in for the Maps SDK's SupportMapFragment (the map renderer is served only for
 * AndroidX, which does not fit android.support code). Its view is a text view on which the
 * GoogleMap writes its markers, camera and UI settings; getMapAsync hands the map over once that
 * view is up.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap googleMap;
    private OnMapReadyCallback pendingCallback;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView mapTextView = new TextView(inflater.getContext());
        googleMap = new GoogleMap(mapTextView);
        return mapTextView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (pendingCallback != null) {
            pendingCallback.onMapReady(googleMap);
            pendingCallback = null;
        }
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (googleMap != null) {
            callback.onMapReady(googleMap);
        } else {
            pendingCallback = callback;
        }
    }
}
