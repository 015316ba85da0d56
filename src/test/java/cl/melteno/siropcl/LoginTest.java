/*
 * Tests login. Success stores the user and both channels in Hawk, gives each channel its own key,
 * sets the push alias and both tags, and lists two rows. Failures show errors on empty fields, a
 * wrong-credentials snackbar, a toast when the request fails, and a no-internet snackbar when
 * offline.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.ui.MainActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;

import com.orhanobut.hawk.Hawk;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.PushService;

public class LoginTest extends SiropTest {

    @Test
    public void loginRestoresChannelsWithTagsAndOpensHome() throws Exception {
        HomeActivity home = logIn("primera", "1234", "segunda", "abcd");
        assertTrue(Hawk.get("loginStatusBoolean"));
        assertEquals("Ana Perez", Hawk.get("userNameString"));
        List<Channel> channels = Hawk.get("channelList");
        assertEquals("segunda", channels.get(1).getChannelName());
        assertTrue(Hawk.contains("primera") && Hawk.contains("segunda"));
        PushService.Device device = device(d -> d.tags.size() == 2);
        assertEquals("ana", device.alias);
        // The order matches because sync sends the tags sorted and comma-joined.
        assertEquals(Arrays.asList("primera", "segunda"), Arrays.asList(device.tags.toArray()));
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Both channels get a row once the list lays them out.
        waitFor(() -> list.getChildCount() == 2);
    }

    @Test
    public void emptyFieldsWrongCredentialsHttpErrorAndOffline() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        main.findViewById(R.id.login_btn).performClick();
        assertEquals(main.getString(R.string.empty_username), ((EditText) main.findViewById(R.id.username_edt)).getError().toString());
        assertEquals(main.getString(R.string.empty_password), ((EditText) main.findViewById(R.id.password_edt)).getError().toString());

        // Registers the user through the API first, so the login below fails on the wrong password
        // alone.
        RestClient.get().registerlogin("ana", "secreta", "secreta", "ana@bomberos.cl", "Ana Perez", "452000000").execute();
        type(main, R.id.username_edt, "ana");
        type(main, R.id.password_edt, "mala");
        main.findViewById(R.id.login_btn).performClick();
        waitFor(() -> snackbar(main) != null);
        assertEquals(main.getString(R.string.wrong_credentials), snackbar(main));
        // Nothing is started, so the user stays on the login screen.
        assertNull(shadowOf(main).getNextStartedActivity());

        // With the data file reduced to a broken fragment, the login request fails and
        // MainActivity reports it with a toast instead of a snackbar.
        Files.write(data.toPath(), "{".getBytes());
        main.findViewById(R.id.login_btn).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Error de acceso", ShadowToast.getTextOfLatestToast());

        // The network is cleared before the next activity is set up, so it starts offline. Even
        // the register button is refused with the no-internet snackbar and starts nothing.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity offline = Robolectric.setupActivity(MainActivity.class);
        offline.findViewById(R.id.register_btn).performClick();
        assertEquals(main.getString(R.string.no_internet), snackbar(offline));
        assertNull(shadowOf(offline).getNextStartedActivity());
    }
}
