/*
 * Checks that MapActivity shows the notification stored under clickedNotification in Hawk. The
 * map's view is a text view listing markers, camera and settings, so one string holds the title,
 * both coordinates, zoom 15 and the two enabled switches.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.ui.home.notifications.detail.MapActivity;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MapTest extends SiropTest {

    @Test
    public void markerWithTitleAtNotificationAndCameraAtZoom15() {
        // The Hawk entry must be written before setupActivity, because the assertions run right
        // after the activity is created, started and resumed.
        Hawk.put("clickedNotification", new Gson().fromJson(
                "{\"titulo\": \"10-0-1 Incendio\", \"latitud\": \"-38.7359\", \"longitud\": \"-72.6041\"}", Notification.class));
        MapActivity map = Robolectric.setupActivity(MapActivity.class);
        assertEquals("Marker: 10-0-1 Incendio at -38.7359, -72.6041\nCamera: -38.7359, -72.6041 zoom 15.0\n"
                + "Zoom controls: on, map toolbar: on", ((TextView) map.findViewById(R.id.map)).getText().toString());
        assertEquals(map.getString(R.string.map_title), map.getSupportActionBar().getTitle());
    }
}
