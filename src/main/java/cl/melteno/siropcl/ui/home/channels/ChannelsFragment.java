/*
 * Builds the channel list screen from the list stored in Hawk under channelList, then refreshes
 * each channel from the notifications API. One request is sent per channel. A successful,
 * non-empty reply is saved under the channel's name, and when its first notification has a higher
 * id than the channel's last known id, the channel's title and unread flag are updated and saved,
 * and the row is redrawn. The host activity must implement OnChannelListInteractionListener, which
 * goes to the adapter for taps and for an emptied list. Each start clears the clicked-notification
 * and clicked-channel keys left in Hawk.
 */
package cl.melteno.siropcl.ui.home.channels;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.utils.BaseFragment;

import com.orhanobut.hawk.Hawk;

import github.nisrulz.recyclerviewhelper.RVHItemTouchHelperCallback;

import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsFragment extends BaseFragment {

    /**
     * Set in onAttach, which runs before onViewCreated, so the adapter receives a non-null
     * listener.
     */
    private OnChannelListInteractionListener onChannelListInteractionListener;
    /**
     * Shared with ChannelsAdapter, which edits it on drag and swipe; the API callbacks update the
     * same Channel objects.
     */
    private List<Channel> channelList;
    private RecyclerView recyclerView;

    public ChannelsFragment() {
    }

    public static ChannelsFragment newInstance() {
        return new ChannelsFragment();
    }

    /*****************LIFE-CYCLE*********************/

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_channels, container, false);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // With no stored list, or an empty one, the views stay as inflated, no requests are sent
        // and recyclerView stays null.
        if (Hawk.contains("channelList")) {
            List<Channel> list = Hawk.get("channelList");
            if (!list.isEmpty()) {
                channelList = list;
                initViews(view);
                // Runs after initViews because the callbacks notify recyclerView's adapter.
                updateChannelList();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        updateToolbarTitle(R.id.action_channels);
        // Returning to this screen drops any earlier selection, so HomeActivity's check for
        // clickedNotification finds nothing.
        if (Hawk.contains("clickedNotification"))
            Hawk.delete("clickedNotification");
        if (Hawk.contains("clickedChannelNameString"))
            Hawk.delete("clickedChannelNameString");
        if (Hawk.contains("clickedChannelRealNameString"))
            Hawk.delete("clickedChannelRealNameString");
        if (Hawk.contains("clickedChannelPhotoUrlString"))
            Hawk.delete("clickedChannelPhotoUrlString");
        if (Hawk.contains("clickedChannelSummaryLink"))
            Hawk.delete("clickedChannelSummaryLink");
    }

    /**********************************************/

    private void initViews(View view) {
        TextView emptyListTextView = view.findViewById(R.id.empty_channels_list_txv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
        ChannelsAdapter adapter = new ChannelsAdapter(channelList, onChannelListInteractionListener);
        recyclerView.setAdapter(adapter);
        recyclerView.setVisibility(View.VISIBLE);
        emptyListTextView.setVisibility(View.GONE);
        // The helper forwards gestures to the adapter's onItemMove and onItemDismiss, which save
        // the list after each drag or swipe.
        ItemTouchHelper.Callback callback = new RVHItemTouchHelperCallback(adapter, true, true, false);
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(recyclerView);
    }

    private void updateChannelList() {
        // Requests are asynchronous, so replies can arrive in any order; each updates only its own
        // row.
        for (Channel channel : channelList) {
            getNotificationsList(channel);
        }
    }

    @SuppressWarnings("unchecked")
    protected void getNotificationsList(final Channel channel) {
        getNotificationsListAPIClient().notificationsList(channel.getChannelName()).enqueue(new Callback<JSONArray>() {

            @Override
            public void onResponse(Call<JSONArray> call, Response<JSONArray> response) {
                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        List<Notification> notifications = getNotificationListFromJsonArray(response.body());
                        Log.d("ChannelsFragment:", "Lista de notificaciones de canal: " + channel.getChannelName() + " tamaño: " + String.valueOf(notifications.size()));
                        // The reply replaces the channel's stored notifications before the id
                        // comparison, so they are refreshed even when nothing new arrived.
                        if (!notifications.isEmpty() && Hawk.put(channel.getChannelName(), notifications)) {
                            //Si el último ID es mayor al último ID guardado, actualizo los datos
                            int lastId = Integer.parseInt(notifications.get(0).getId());
                            // For example, a last id of 40 and a first notification id of "42"
                            // give 42 > 40, so the row takes that title and turns bold again,
                            // while "40" leaves it unchanged; an id that is not an int text makes
                            // parseInt throw.
                            if (lastId > channel.getLastNotificationId()) {
                                // Looks up the entry for the channel the request was started with,
                                // so the update lands on the row being shown.
                                int index = channelList.indexOf(channel);
                                String title = notifications.get(0).getTitle();
                                channelList.get(index).setChannelTitle(title);
                                channelList.get(index).setHasBeenClicked(false);
                                channelList.get(index).setLastNotificationId(lastId);
                                if (Hawk.put("channelList", channelList)) {
                                    recyclerView.getAdapter().notifyItemChanged(index);
                                }
                            }
                        }
                    }
                } else {
                    // Non-success replies are only logged, and the stored data is left as it was.
                    Log.d("ChannelsFragment:", response.errorBody().toString());
                }
            }

            @Override
            public void onFailure(Call<JSONArray> call, Throwable t) {
                Log.d("onFailure", t.toString());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Attaching to a host without the listener fails immediately rather than on the first tap.
        if (context instanceof ChannelsFragment.OnChannelListInteractionListener) {
            onChannelListInteractionListener = (ChannelsFragment.OnChannelListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnChannelListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach; the adapter keeps its own reference from initViews.
        onChannelListInteractionListener = null;
    }

    /********************/

    public interface OnChannelListInteractionListener {
        /**
         * Called by ChannelsAdapter after a tap has been saved to Hawk.
         */
        void onChannelClicked();
        /**
         * Called by ChannelsAdapter when a swipe has removed the last channel.
         */
        void onEmptyChannelList();
    }
}
