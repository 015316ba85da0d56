/*
 * Logs in with one channel, waits until the push device carries that channel as a tag and the
 * user's alias, opens the settings tab and checks the name and email shown. Logout must start
 * MainActivity, remove channelList and loginStatusBoolean from Hawk, clear the device's alias and
 * tags, and finish HomeActivity.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.BottomNavigationView;
import android.widget.TextView;

import cl.melteno.siropcl.ui.MainActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;

public class SettingsTest extends SiropTest {

    @Test
    public void settingsShowUserAndLogoutUntagsClearsAndReturnsToLogin() throws Exception {
        HomeActivity home = logIn("primera", "1234");
        // Called for its wait: device() fails the test if the tag and alias never arrive.
        device(d -> d.tags.contains("primera") && "ana".equals(d.alias));
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.action_settings);
        waitFor(() -> home.findViewById(R.id.logout_btn) != null);
        assertEquals("Ana Perez", ((TextView) home.findViewById(R.id.user_name_txv)).getText().toString());
        assertEquals("ana@bomberos.cl", ((TextView) home.findViewById(R.id.user_email_txv)).getText().toString());

        home.findViewById(R.id.logout_btn).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertFalse(Hawk.contains("channelList") || Hawk.contains("loginStatusBoolean"));
        device(d -> d.alias == null && d.tags.isEmpty());
        assertTrue(home.isFinishing());
    }
}
