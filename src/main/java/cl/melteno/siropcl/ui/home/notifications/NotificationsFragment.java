/*
 * Shows the notifications of the channel chosen earlier, whose key, display name and summary link
 * onCreate reads from Hawk. onViewCreated shows the list cached under the channel key. Then every
 * onStart and every pull-to-refresh asks the server for the current list, and a non-empty reply
 * replaces the cache and gets a new adapter. The summary button opens the stored link in a web
 * view activity. The host activity must implement OnNotificationListInteractionListener, which the
 * rows call on a tap.
 */
package cl.melteno.siropcl.ui.home.notifications;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.utils.BaseFragment;

import com.orhanobut.hawk.Hawk;

import java.util.List;

import org.json.JSONArray;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * fragmento para mostrar las notificaciones de un canal; si hay notificaciones guardadas
 * las muestra en la lista, si no, se mantiene el mensaje de lista vacia
 *
 * tambien permite refrescar la lista de notificaciones y abrir el resumen del canal
 */
public class NotificationsFragment extends BaseFragment
        implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {
    /**
     * Sent to the server as the channel and used as the Hawk key of its cached notifications, the
     * same key AddChannelFragment fills with an empty list.
     */
    private String channelName;
    /**
     * Shown as the toolbar title and passed as the web view title.
     */
    private String channelRealName;
    private String channelSummaryLink;
    private OnNotificationListInteractionListener onNotificationListInteractionListener;
    private TextView emptyNotificationsTextView;
    private RecyclerView recyclerView;
    /**
     * Replaced whole by each successful fetch, while an adapter already built keeps the list it
     * was given.
     */
    private List<Notification> notificationList;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button channelSummaryLinkButton;

    public NotificationsFragment() {
    }

    public static NotificationsFragment newInstance() {
        return new NotificationsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Each field is set only when its key is present. A null channelName later skips the
        // cache, every fetch and every refresh.
        if (Hawk.contains("clickedChannelNameString"))
            channelName = Hawk.get("clickedChannelNameString");

        if (Hawk.contains("clickedChannelRealNameString"))
            channelRealName = Hawk.get("clickedChannelRealNameString");

        if (Hawk.contains("clickedChannelSummaryLink"))
            channelSummaryLink = Hawk.get("clickedChannelSummaryLink");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews(view);

        // The cached list is shown before any network reply arrives. A channel just added has an
        // empty stored list, so the empty-list message stays until a fetch returns items.
        if (channelName != null && !channelName.isEmpty() && Hawk.contains(channelName)) {
            List<Notification> tempList = Hawk.get(channelName);

            if (!tempList.isEmpty()) {
                notificationList = tempList;
                initRecyclerView();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (channelRealName != null && !channelRealName.isEmpty())
            updateToolbarTitle(channelRealName);
        else
            updateToolbarTitle(0);

        // The fetch runs on every start, so coming back to this screen also reloads the list
        // behind the progress dialog.
        if (channelName != null && !channelName.isEmpty())
            getNotificationsList(channelName);
    }

    private void initViews(View view) {
        emptyNotificationsTextView = view.findViewById(R.id.empty_notification_list_txv);
        channelSummaryLinkButton = view.findViewById(R.id.channel_summary_link_btn);
        channelSummaryLinkButton.setOnClickListener(this);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The layout manager is set up front, but an adapter is attached only once there are
        // notifications to show.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        recyclerView = view.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(linearLayoutManager);
    }

    /**
     * Builds a fresh adapter over the current notificationList, shows the list and hides the empty
     * message. Nothing in this fragment reverses that, so a list once shown stays visible.
     */
    private void initRecyclerView() {
        NotificationsAdapter notificationsAdapter = new NotificationsAdapter(notificationList,
                onNotificationListInteractionListener);

        recyclerView.setAdapter(notificationsAdapter);
        recyclerView.setVisibility(View.VISIBLE);
        emptyNotificationsTextView.setVisibility(View.GONE);
    }

    /**
     * obtiene la lista de notificaciones del canal y la guarda en la memoria interna de la app
     * @param channelName nombre del canal
     */
    protected void getNotificationsList(final String channelName) {
        // The reply body is expected as a JSONArray, which getNotificationListFromJsonArray turns
        // into Notification objects.
        Call<JSONArray> call = getNotificationsListAPIClient().notificationsList(channelName);

        showDialog();

        call.enqueue(new Callback<JSONArray>() {
            @Override
            public void onResponse(Call<JSONArray> call, Response<JSONArray> response) {
                dismissDialog();

                if (response.isSuccessful()) {
                    if (response.body() != null) {
                        // The field takes the parsed list even when it is empty, but an empty
                        // result is neither cached nor shown, so the screen and the Hawk copy keep
                        // the earlier items. For example, a reply of [] after three cached items
                        // leaves those three on screen.
                        notificationList = getNotificationListFromJsonArray(response.body());

                        if (!notificationList.isEmpty()) {
                            // The cache under the channel key is overwritten, not merged, so it
                            // holds only the latest server list.
                            Hawk.put(channelName, notificationList);

                            // a new adapter is needed, the old one holds the previous list
                            if (recyclerView != null)
                                initRecyclerView();
                        }
                    }
                } else
                    Log.d("NotificationsFragment:", response.errorBody().toString());
                // stops the pull-to-refresh spinner after any reply, whether or not the list
                // changed.
                if (swipeRefreshLayout.isRefreshing())
                    swipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(Call<JSONArray> call, Throwable t) {
                // A failed request closes the dialog, stops the spinner and is only logged. The
                // list and the cache stay as they were.
                dismissDialog();
                swipeRefreshLayout.setRefreshing(false);

                Log.d("onFailure", t.toString());
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // An activity that does not implement the listener makes attaching fail with a
        // RuntimeException.
        if (context instanceof OnNotificationListInteractionListener) {
            onNotificationListInteractionListener = (OnNotificationListInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnNotificationListInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onNotificationListInteractionListener = null;
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh runs the same fetch as onStart.
        if (channelName != null && !channelName.isEmpty())
            getNotificationsList(channelName);
    }


    /**
     * abre el resumen del canal
     */
    @Override
    public void onClick(View view) {
        if (view == channelSummaryLinkButton) {
            // A missing or empty summary link shows a snackbar, anchored on the container view,
            // instead of opening the web view.
            if (channelSummaryLink != null && !channelSummaryLink.isEmpty())
                showWebViewActivity(channelSummaryLink, channelRealName);
            else
                showSnackbarMsgLong(getView().findViewById(R.id.container), getString(R.string.no_summary_link_msg));
        }
    }

    /**
     * Called by a row's holder with the tapped notification, after it has been saved under
     * "clickedNotification".
     */
    public interface OnNotificationListInteractionListener {
        void onNotificationClicked(Notification notification);
    }
}
