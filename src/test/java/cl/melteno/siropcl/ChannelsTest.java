/*
 * Tests the channel list on the home screen. Each row's title is the channel's newest
 * notification, in bold until the channel is opened. Opening a row marks the right channel even
 * after a drag has moved it. Drag and swipe reorder and remove channels in Hawk, in the push tags
 * and in the backend's list, until the empty text shows.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.TextView;

import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.ui.home.HomeActivity;
import cl.melteno.siropcl.ui.home.notifications.NotificationsFragment;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.junit.Test;

import github.nisrulz.recyclerviewhelper.RVHAdapter;

public class ChannelsTest extends SiropTest {

    /**
     * Returns a TextView from the row at an adapter position, or null while that row has no view
     * holder, so callers poll it inside waitFor.
     */
    static TextView row(HomeActivity home, int position, int id) {
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : (TextView) holder.itemView.findViewById(id);
    }

    private static boolean bold(TextView text) {
        // Tests only the bold bit of the style, so bold italic also counts as bold.
        return (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
    }

    static void openChannel(HomeActivity home, int position) {
        // The title has text only once the notification refresh is bound. The click goes to the
        // row's outer view, two parents above the title.
        waitFor(() -> row(home, position, R.id.channel_title_txv) != null && row(home, position, R.id.channel_title_txv).length() > 0);
        ((View) row(home, position, R.id.channel_title_txv).getParent().getParent()).performClick();
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationsFragment);
    }

    @Test
    public void listShowsNewestTitleBoldUntilOpened() throws Exception {
        HomeActivity home = logIn("primera", "1234", "segunda", "abcd");
        // Waits for both titles, with row 0 showing primera's newest notification.
        waitFor(() -> row(home, 1, R.id.channel_title_txv) != null && row(home, 1, R.id.channel_title_txv).length() > 0
                && "10-0-1 Incendio estructural".contentEquals(row(home, 0, R.id.channel_title_txv).getText()));
        assertEquals("Primera Compañía", row(home, 0, R.id.channel_name_txv).getText().toString());
        assertTrue(bold(row(home, 0, R.id.channel_title_txv)));
        // Hawk's copy records that notification's id along with the title.
        assertEquals(41, ((List<Channel>) Hawk.get("channelList")).get(0).getLastNotificationId());

        // A drag moves primera's row to position 1 without binding it again.
        ((RVHAdapter) ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter()).onItemMove(0, 1);
        // The click must resolve the channel by its current position 1, not the one it was bound
        // at. The next asserts check that primera was marked and the channel now at 0 was not.
        openChannel(home, 1);
        assertEquals("primera", Hawk.get("clickedChannelNameString"));
        assertTrue(((List<Channel>) Hawk.get("channelList")).get(1).hasBeenClicked());
        assertFalse(((List<Channel>) Hawk.get("channelList")).get(0).hasBeenClicked());
        home.onBackPressed();
        // Back on the list, the rebound row shows its title in normal weight.
        waitFor(() -> row(home, 1, R.id.channel_title_txv) != null && !bold(row(home, 1, R.id.channel_title_txv)));
    }

    @Test
    public void dragReordersAndSwipeRemovesUntilEmpty() throws Exception {
        HomeActivity home = logIn("primera", "1234", "segunda", "abcd");
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // Both refreshes answered first, so that a late one can't store a removed channel's notifications again.
        waitFor(() -> row(home, 0, R.id.channel_title_txv) != null && row(home, 0, R.id.channel_title_txv).length() > 0
                && row(home, 1, R.id.channel_title_txv) != null && row(home, 1, R.id.channel_title_txv).length() > 0);
        RVHAdapter adapter = (RVHAdapter) list.getAdapter();
        adapter.onItemMove(0, 1);
        // onItemMove also reorders the stored list, so primera is now at index 1.
        assertEquals("primera", ((List<Channel>) Hawk.get("channelList")).get(1).getChannelName());

        // Swiping removes primera from the stored list, deletes its Hawk key, drops its push tag,
        // and the backend's list for the user shrinks to one.
        adapter.onItemDismiss(1, ItemTouchHelper.START);
        assertEquals(1, ((List<Channel>) Hawk.get("channelList")).size());
        assertFalse(Hawk.contains("primera"));
        assertEquals("[segunda]", device(d -> d.tags.size() == 1).tags.toString());
        waitFor(() -> {
            try {
                // Queries the backend synchronously until its array for the user has one entry.
                // Any failure ends the wait as an assertion error.
                return RestClient.get().checkChannels("ana").execute().body().length() == 1;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });

        // Removing the last channel deletes channelList entirely, shows the empty-list text and
        // leaves the device with no tags.
        adapter.onItemDismiss(0, ItemTouchHelper.END);
        assertFalse(Hawk.contains("channelList"));
        waitFor(() -> home.findViewById(R.id.empty_channels_list_txv).getVisibility() == View.VISIBLE);
        device(d -> d.tags.isEmpty());
    }
}
