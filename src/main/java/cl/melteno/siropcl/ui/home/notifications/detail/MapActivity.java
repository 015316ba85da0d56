/*
 * Shows a map screen with an up-navigation toolbar and, once the map is ready, marks the location
 * of the notification stored under the Hawk key "clickedNotification". onCreate inflates the
 * layout, sets up the toolbar and asks the map fragment for its map asynchronously. onMapReady
 * then receives that map and reads the stored notification, so the marker reflects whatever was
 * stored when the map became ready.
 */
package cl.melteno.siropcl.ui.home.notifications.detail;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.utils.BaseActivity;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.orhanobut.hawk.Hawk;

public class MapActivity extends BaseActivity implements OnMapReadyCallback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map);
        initToolbar();
        // The cast assumes the R.id.map fragment in activity_map is a SupportMapFragment;
        // getMapAsync later hands the map to onMapReady on this activity.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    private void initToolbar() {
        setSupportActionBar(findViewById(R.id.toolbar));
        showBackArrow(true);
    }

    private void showBackArrow(boolean show){
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(show);
            actionBar.setDisplayShowHomeEnabled(show);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setTitle(getString(R.string.map_title));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow finishes the activity, and the superclass result is still returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the map controls and, if a notification was clicked, adds a marker
     * at its location and moves the camera there.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        googleMap.getUiSettings().setZoomControlsEnabled(true);
        googleMap.getUiSettings().setMapToolbarEnabled(true);

        // Without a stored notification the map keeps its default camera and shows no marker.
        if (Hawk.contains("clickedNotification")){
            Notification clickedNotification = Hawk.get("clickedNotification");
            LatLng location = new LatLng(Double.valueOf(clickedNotification.getLatitude()), Double.valueOf(clickedNotification.getLongitude()));
            googleMap.addMarker(new MarkerOptions().position(location).title(clickedNotification.getTitle()));
            // The camera jumps without animation, centred on the marker at zoom level 15.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 15));
        }
    }
}
