/*
 * Shows one notification's details and offers actions on it. The notification is read once from
 * Hawk under "clickedNotification" in onCreate. onViewCreated then binds the views and fills them,
 * so they show the values stored when the fragment was created. Each button click goes through
 * onClick: the fire hydrants and detail buttons open web content, the waze button hands the
 * notification to callWaze, and the map button opens MapActivity, which reads the same Hawk key
 * itself instead of receiving data through the intent.
 */
package cl.melteno.siropcl.ui.home.notifications.detail;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Notification;
import cl.melteno.siropcl.utils.BaseFragment;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;

public class NotificationDetailFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Null when no notification was stored; populateView then leaves every view untouched.
     */
    private Notification notification;
    private ImageView notificationPhotoImageView;
    private TextView notificationChannelNameTextView;
    private TextView notificationTitleTextView;
    private TextView notificationMainMessageTextView;
    private Button wazeButton;
    private Button mapButton;
    private Button fireHydrantsButton;
    private Button detailButton;

    public NotificationDetailFragment() {}

    public static NotificationDetailFragment newInstance() { return new NotificationDetailFragment(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Hawk.contains("clickedNotification")) {
            notification = Hawk.get("clickedNotification");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_notification_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
        populateView();
    }

    @Override
    public void onStart() {
        super.onStart();
        // The toolbar title is refreshed each time the fragment starts, not only when it is
        // created.
        updateToolbarTitle(0);
    }

    /**
     * Must run before populateView, which writes into these fields; all four buttons send their
     * clicks to onClick.
     */
    private void initViews(View view) {
        notificationPhotoImageView = view.findViewById(R.id.notification_photo_imgv);
        notificationChannelNameTextView = view.findViewById(R.id.notification_channel_name_txv);
        notificationTitleTextView = view.findViewById(R.id.notification_title_txv);
        notificationMainMessageTextView = view.findViewById(R.id.notification_main_message_txv);
        wazeButton = view.findViewById(R.id.waze_btn);
        wazeButton.setOnClickListener(this);
        mapButton = view.findViewById(R.id.map_btn);
        mapButton.setOnClickListener(this);
        fireHydrantsButton = view.findViewById(R.id.fire_hydrants_btn);
        fireHydrantsButton.setOnClickListener(this);
        detailButton = view.findViewById(R.id.detail_btn);
        detailButton.setOnClickListener(this);
    }

    private void populateView() {
        if (notification != null) {
            // A stored channel photo URL takes precedence over the notification's own key picture;
            // in both cases the launcher icon is shown until the image loads.
            if (Hawk.contains("clickedChannelPhotoUrlString")) {
                String clickedChannelPhotoUrl = Hawk.get("clickedChannelPhotoUrlString");
                Glide.with(getContext())
                        .load(clickedChannelPhotoUrl)
                        .placeholder(R.mipmap.ic_launcher)
                        .crossFade()
                        .into(notificationPhotoImageView);
            }else{
                Glide.with(getContext())
                        .load(notification.getKeyPicture())
                        .placeholder(R.mipmap.ic_launcher)
                        .crossFade()
                        .into(notificationPhotoImageView);
            }
            // Leading and trailing whitespace in the stored values is removed before display.
            notificationChannelNameTextView.setText(notification.getChannelRealName().trim());
            notificationTitleTextView.setText(notification.getTitle().trim());
            notificationMainMessageTextView.setText(notification.getMainMessage().trim());
            // The three location buttons are hidden when the detail type is "sinmapa" in any
            // letter case, for example "SinMapa", or matches the R.string.empty resource; the
            // detail button stays visible in every case.
            if (notification.getDetailType().equalsIgnoreCase("sinmapa") || notification.getDetailType().equalsIgnoreCase(getString(R.string.empty))) {
                wazeButton.setVisibility(View.GONE);
                mapButton.setVisibility(View.GONE);
                fireHydrantsButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == fireHydrantsButton) {
            showWebPage(notification.getFireHydrants());
        }
        if (v == wazeButton) {
            callWaze(notification);
        }
        if (v == mapButton) {
            // No extras are passed; MapActivity finds the notification through the same Hawk key.
            startActivity(new Intent(this.getContext(), MapActivity.class));
        }
        if (v == detailButton) {
            // A null or empty detail link shows a long snackbar in the R.id.container view instead
            // of opening a page.
            if (notification.getDetail()!= null && !notification.getDetail().isEmpty()) {
                showWebViewActivity(notification.getDetail(), notification.getTitle());
            } else {
                showSnackbarMsgLong(getView().findViewById(R.id.container), getString(R.string.no_detail_link_msg));
            }
        }
    }
}
