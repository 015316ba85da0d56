/*
 * Robolectric tests of the add-channel screen, using SiropTest's logIn, type, waitFor, snackbar
 * and device helpers. A valid name and key store the channel in Hawk, tag the device and return to
 * the list, and adding the same channel again adds no second copy. Other cases cover empty fields,
 * a refused key, leaving the screen before the answer arrives, and lost connectivity.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.ui.home.HomeActivity;
import cl.melteno.siropcl.ui.home.channels.ChannelsFragment;
import cl.melteno.siropcl.ui.home.channels.add.AddChannelFragment;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AddChannelTest extends SiropTest {

    /**
     * Opens the add screen from the toolbar and waits until its button is in the view tree before
     * filling both fields and submitting.
     */
    private static void add(HomeActivity home, String channelName, String key) {
        shadowOf(home).clickMenuItem(R.id.action_add_channel);
        waitFor(() -> home.findViewById(R.id.add_channel_btn) != null);
        type(home, R.id.channel_name_edt, channelName);
        type(home, R.id.channel_password_edt, key);
        home.findViewById(R.id.add_channel_btn).performClick();
    }

    /**
     * The fragment in the container tells which screen is up. ChannelsFragment means the add
     * screen has closed.
     */
    private static boolean showsList(HomeActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ChannelsFragment;
    }

    @Test
    public void addedChannelIsStoredTaggedAndListed() throws Exception {
        // The login already adds primera, so the new channel lands at index 1.
        HomeActivity home = logIn("primera", "1234");
        add(home, "segunda", "abcd");
        waitFor(() -> showsList(home));
        List<Channel> channels = Hawk.get("channelList");
        // The list keeps the backend's display name, while the short name is used as the Hawk key
        // and as the push tag.
        assertEquals("Segunda Compañía", channels.get(1).getChannelRealName());
        assertTrue(Hawk.contains("segunda"));
        device(d -> d.tags.contains("segunda"));

        // A second add of the same channel still returns to the list, but the stored size stays at
        // 2.
        add(home, "segunda", "abcd");
        waitFor(() -> showsList(home));
        assertEquals(2, ((List<Channel>) Hawk.get("channelList")).size());
    }

    @Test
    public void fieldErrorsRefusedKeyCancelAndOffline() throws Exception {
        HomeActivity home = logIn();
        // Empty fields are rejected on the device, with an error on each EditText.
        add(home, "", "");
        assertEquals(home.getString(R.string.empty_channel_name), ((EditText) home.findViewById(R.id.channel_name_edt)).getError().toString());
        assertEquals(home.getString(R.string.empty_channel_password), ((EditText) home.findViewById(R.id.channel_password_edt)).getError().toString());

        type(home, R.id.channel_name_edt, "segunda");
        type(home, R.id.channel_password_edt, "mala");
        home.findViewById(R.id.add_channel_btn).performClick();
        waitFor(() -> snackbar(home) != null);
        assertEquals(home.getString(R.string.add_channel_error), snackbar(home));
        // A refused key stores nothing, so channelList is never created.
        assertTrue(!Hawk.contains("channelList"));

        // Leaving the screen before the refusal comes back.
        home.findViewById(R.id.add_channel_btn).performClick();
        // Leaving with the request in flight; the progress dialog must still be dismissed when the
        // refusal arrives, which relies on BaseFragment keeping its host activity.
        home.onBackPressed();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(home).clickMenuItem(R.id.action_add_channel);
        waitFor(() -> home.findViewById(R.id.add_channel_btn) != null);

        // With no active network, the connectivity check reports offline, and submitting shows the
        // no-internet snackbar.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home.findViewById(R.id.add_channel_btn).performClick();
        waitFor(() -> home.getString(R.string.no_internet).equals(snackbar(home)));

        home.findViewById(R.id.cancel_btn).performClick();
        waitFor(() -> showsList(home));
        // Opening the add screen while offline shows the same message and leaves the list in
        // place.
        shadowOf(home).clickMenuItem(R.id.action_add_channel);
        waitFor(() -> home.getString(R.string.no_internet).equals(snackbar(home)));
        assertTrue(showsList(home));
    }
}
