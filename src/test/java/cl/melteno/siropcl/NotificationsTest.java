/*
 * Exercises a channel's notification list. The list cached in Hawk shows while the server is down.
 * A pull to refresh must stop the spinner on failure and put a new entry on top on success. A
 * recycled row must drop the earlier row's picture. The summary button opens a web view or shows a
 * snackbar. The static helpers title and openNotification are shared with NotificationDetailTest,
 * which uses them to reach the detail screen.
 */
package cl.melteno.siropcl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.network.RestClient;
import cl.melteno.siropcl.ui.WebViewActivity;
import cl.melteno.siropcl.ui.home.HomeActivity;
import cl.melteno.siropcl.ui.home.notifications.NotificationsAdapter;
import cl.melteno.siropcl.ui.home.notifications.detail.NotificationDetailFragment;

import com.google.gson.Gson;
import com.orhanobut.hawk.Hawk;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NotificationsTest extends SiropTest {

    /**
     * Gives null until the RecyclerView has laid out and bound a row at that adapter position, so
     * callers poll it through waitFor.
     */
    static TextView title(HomeActivity home, int position) {
        RecyclerView.ViewHolder holder = ((RecyclerView) home.findViewById(R.id.recycler_view)).findViewHolderForAdapterPosition(position);
        return holder == null ? null : (TextView) holder.itemView.findViewById(R.id.notification_title_txv);
    }

    static void openNotification(HomeActivity home, int position) {
        waitFor(() -> title(home, position) != null);
        ((View) title(home, position).getParent().getParent()).performClick();
        // Waits until the fragment transaction has put the detail fragment in R.id.container, so
        // callers can read its views at once.
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.container) instanceof NotificationDetailFragment);
    }

    @Test
    public void cachedListShowsAtOnceThenServerAndPullToRefresh() throws Exception {
        HomeActivity home = logIn("primera", "1234");
        ChannelsTest.openChannel(home, 0);
        // With the server stopped, the rows can only come from what the first visit cached. Rows
        // appearing therefore proves the cache is read.
        server.stop();
        home.onBackPressed();
        ChannelsTest.openChannel(home, 0);
        waitFor(() -> title(home, 1) != null);
        assertEquals("Primera Compañía", home.getSupportActionBar().getTitle());

        // Offline, then an error status: each stops the spinner.
        SwipeRefreshLayout refresh = home.findViewById(R.id.swipeRefreshLayout);
        // The fragment in the container is the refresh listener, so calling onRefresh starts the
        // same load a swipe would.
        SwipeRefreshLayout.OnRefreshListener fragment = (SwipeRefreshLayout.OnRefreshListener) home.getSupportFragmentManager().findFragmentById(R.id.container);
        // The spinner is switched on by hand because no swipe gesture happened. Waiting for it to
        // go off proves the failed load reset it.
        refresh.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !refresh.isRefreshing());
        startServer();
        // Puts a notification with id 42 first in the notificaciones array, and keeps the text
        // aside while the file is broken for the next refresh.
        String withNewest = new String(Files.readAllBytes(data.toPath()), StandardCharsets.UTF_8)
                .replaceFirst("\"notificaciones\": \\[", "\"notificaciones\": [{\"id\": \"42\", \"titulo\": \"10-2 Incendio forestal\"},");
        // A lone brace is not valid JSON, so this refresh fails on the server side and must still
        // stop the spinner.
        Files.write(data.toPath(), "{".getBytes());
        refresh.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> !refresh.isRefreshing());

        // Restoring valid data with the extra entry lets the third refresh succeed, and the new
        // notification becomes row 0.
        Files.write(data.toPath(), withNewest.getBytes(StandardCharsets.UTF_8));
        refresh.setRefreshing(true);
        fragment.onRefresh();
        waitFor(() -> title(home, 0) != null && "10-2 Incendio forestal".contentEquals(title(home, 0).getText()));
        // The earlier rows showed at least two notifications, and one was added, so the list
        // cached under the channel key must hold exactly 3.
        assertEquals(3, ((List<Notification>) Hawk.get("primera")).size());
        assertTrue(!refresh.isRefreshing());
    }

    @Test
    public void recycledRowShowsItsOwnTextsAndNoEarlierPicture() {
        Gson gson = new Gson();
        // Row 0 has a picture under BASE_URL and empty texts. Row 1 has texts and an empty picture
        // key. Binding row 1 into the same holder must therefore clear the image and show the
        // three text views.
        NotificationsAdapter adapter = new NotificationsAdapter(Arrays.asList(
                gson.fromJson("{\"fecha\": \"\", \"titulo\": \"\", \"clavepalabras\": \"\", \"clavefoto\": \"" + RestClient.BASE_URL + "foto.png\"}", Notification.class),
                gson.fromJson("{\"fecha\": \"2026-12-16\", \"titulo\": \"10-0-1\", \"clavepalabras\": \"Incendio\", \"clavefoto\": \"\"}", Notification.class)), null);
        // One holder is created and bound to both positions, which is the recycling path under
        // test.
        RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0);
        ImageView picture = holder.itemView.findViewById(R.id.notification_photo_imgv);
        adapter.onBindViewHolder(holder, 0);
        waitFor(() -> picture.getDrawable() != null);
        adapter.onBindViewHolder(holder, 1);
        // Runs pending main-looper work, such as a late image load for row 0, before checking that
        // the picture stayed cleared.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(picture.getDrawable());
        for (int id : new int[]{R.id.notification_date_txv, R.id.notification_title_txv, R.id.notification_subtitle_txv}) {
            assertEquals(View.VISIBLE, holder.itemView.findViewById(id).getVisibility());
        }
    }

    @Test
    public void summaryLinkOrSnackbarAndClickOpensDetail() throws Exception {
        // Two channels are subscribed. The second one is expected to have no summary link in the
        // sample data, which leads to the snackbar at the end.
        HomeActivity home = logIn("primera", "1234", "segunda", "abcd");
        ChannelsTest.openChannel(home, 0);
        home.findViewById(R.id.channel_summary_link_btn).performClick();
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://sirop.example/resumen/primera", web.getStringExtra(WebViewActivity.URL));

        openNotification(home, 0);
        // Opening a row stores its notification in Hawk under clickedNotification, the entry
        // MapTest seeds before starting MapActivity.
        assertEquals("41", ((Notification) Hawk.get("clickedNotification")).getId());

        // Two back presses leave the detail screen and then the notification list, so the channel
        // list is shown again.
        home.onBackPressed();
        home.onBackPressed();
        ChannelsTest.openChannel(home, 1);
        home.findViewById(R.id.channel_summary_link_btn).performClick();
        assertEquals(home.getString(R.string.no_summary_link_msg), snackbar(home));
    }
}
