/*
 * Drives the notification detail screen inside HomeActivity after a full login against the local
 * server. The first case opens the first notification of the first channel and checks its texts,
 * the intent each action button starts and the text of the share intent. The second case opens the
 * second notification. It expects the waze, map and fire-hydrant buttons gone, the share item
 * hidden and a snackbar when no detail link exists. The helpers read a text view by id, or click a
 * view and return the activity start that Robolectric recorded.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import cl.melteno.siropcl.ui.WebViewActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;
import cl.melteno.siropcl.ui.home.notifications.detail.MapActivity;

import org.junit.Test;

public class NotificationDetailTest extends SiropTest {

    private static String text(HomeActivity home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the oldest recorded start and returns it, or null if nothing
     * was started. Each click in a row therefore sees only its own intent.
     */
    private static Intent click(HomeActivity home, int id) {
        home.findViewById(id).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void detailShowsNotificationAndActsOnIt() throws Exception {
        HomeActivity home = logIn("primera", "1234");
        ChannelsTest.openChannel(home, 0);
        NotificationsTest.openNotification(home, 0);
        assertEquals("Primera Compañía", text(home, R.id.notification_channel_name_txv));
        assertEquals("10-0-1 Incendio estructural", text(home, R.id.notification_title_txv));
        assertEquals("Incendio en vivienda de dos pisos.", text(home, R.id.notification_main_message_txv));
        assertEquals(home.getString(R.string.notification_title), home.getSupportActionBar().getTitle());

        // Only the ll query part is checked, so the coordinates are what this assertion pins down.
        assertTrue(click(home, R.id.waze_btn).getDataString().contains("ll=-38.7359,-72.6041"));
        assertEquals("https://sirop.example/grifos/41", click(home, R.id.fire_hydrants_btn).getDataString());
        assertEquals(MapActivity.class.getName(), click(home, R.id.map_btn).getComponent().getClassName());
        assertEquals("https://sirop.example/detalle/41", click(home, R.id.detail_btn).getStringExtra(WebViewActivity.URL));

        // The share item is visible for this notification, and the second test expects it hidden
        // for the other one.
        assertTrue(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share_notification).isVisible());
        shadowOf(home).clickMenuItem(R.id.action_share_notification);
        // Sharing goes through a chooser, so the real send intent sits in the chooser's
        // EXTRA_INTENT extra. Its text joins the title and the address.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals("10-0-1 Incendio estructural en Av. Alemania 0671",
                ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void sinmapaHidesLocationButtonsAndMissingDetailShowsSnackbar() throws Exception {
        HomeActivity home = logIn("primera", "1234");
        ChannelsTest.openChannel(home, 0);
        NotificationsTest.openNotification(home, 1);
        assertEquals(View.GONE, home.findViewById(R.id.waze_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.map_btn).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.fire_hydrants_btn).getVisibility());
        assertFalse(((Toolbar) home.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_share_notification).isVisible());
        home.findViewById(R.id.detail_btn).performClick();
        // snackbar() idles the main looper first, so the snackbar queued by the click is on screen
        // before its text is read.
        assertEquals(home.getString(R.string.no_detail_link_msg), snackbar(home));
    }
}
