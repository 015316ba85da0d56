/*
 * Binds a list of Notification items to card rows in a RecyclerView. Each bind hands the row's
 * holder its Notification and the fragment's listener. The holder then fills the picture through
 * Glide and the date, title and keywords text. A tap on a row saves that notification in Hawk
 * under "clickedNotification" and then passes it to the listener. The adapter keeps the list
 * reference it was built with, and NotificationsFragment builds a new adapter whenever it takes a
 * new list.
 */
package cl.melteno.siropcl.ui.home.notifications;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Notification;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;

import java.util.List;

/**
 *
 * adaptador para la lista de notificaciones
 */

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Taken from the parent in onCreateViewHolder and used by every bind for Glide. RecyclerView
     * creates a holder before binding it, so the field is set by the time populateView needs it.
     */
    private Context context;
    /**
     * Held by reference, not copied; getItemCount and getNotification read it directly.
     */
    private List<Notification> notificationList;
    /**
     * The same listener is handed to every holder on each bind.
     */
    private NotificationsFragment.OnNotificationListInteractionListener onNotificationListInteractionListener;

    public NotificationsAdapter(List<Notification> notificationList,
                                NotificationsFragment.OnNotificationListInteractionListener onNotificationListInteractionListener) {
        this.notificationList = notificationList;
        this.onNotificationListInteractionListener = onNotificationListInteractionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_notification, parent, false);

        return new NotificationsAdapter.NotificationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only NotificationViewHolder rows are filled, and onCreateViewHolder creates no other
        // kind.
        if (holder instanceof NotificationViewHolder)
            ((NotificationViewHolder) holder).populateView(context, position,
                    getNotification(position), onNotificationListInteractionListener);
    }

    @Override
    public int getItemCount() {
        return notificationList.size();
    }

    private Notification getNotification(int position) {
        return notificationList.get(position);
    }

    /**
     * Static, so it holds no adapter reference. A recycled holder gets its notification and
     * listener anew from each populateView call.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private Notification notification;
        private ImageView notificationPhotoImageView;
        private TextView notificationDateTextView;
        private TextView notificationTitleTextView;
        private TextView notificationSubtitleTextView;
        private NotificationsFragment.OnNotificationListInteractionListener onNotificationListInteractionListener;

        public NotificationViewHolder(View itemView) {
            super(itemView);

            // The listener is set once per holder, and onClick uses whichever notification the
            // latest populateView stored.
            itemView.setOnClickListener(this);

            notificationPhotoImageView = itemView.findViewById(R.id.notification_photo_imgv);
            notificationDateTextView = itemView.findViewById(R.id.notification_date_txv);
            notificationTitleTextView = itemView.findViewById(R.id.notification_title_txv);
            notificationSubtitleTextView = itemView.findViewById(R.id.notification_subtitle_txv);
        }

        public void populateView(Context context, int position, Notification notification,
           NotificationsFragment.OnNotificationListInteractionListener onNotificationListInteractionListener) {

            this.notification = notification;
            this.onNotificationListInteractionListener = onNotificationListInteractionListener;

            // an empty picture key skips the Glide load and clears the picture a recycled row
            // still shows. While the image is loading, the launcher icon is shown.
            if (!notification.getKeyPicture().equalsIgnoreCase(""))
                Glide.with(context)
                        .load(notification.getKeyPicture())
                        .placeholder(R.mipmap.ic_launcher)
                        .crossFade()
                        .into(notificationPhotoImageView);
            else {
                // Clearing cancels any Glide load still pending for this view, so an earlier row's
                // picture cannot land here after the row is reused.
                Glide.clear(notificationPhotoImageView);
                notificationPhotoImageView.setImageDrawable(null);
            }

            // date, title and keywords must be non-null; an empty value hides its view, and other
            // values are shown trimmed. A recycled row may come with a hidden view.
            notificationDateTextView.setVisibility(View.VISIBLE);
            notificationTitleTextView.setVisibility(View.VISIBLE);
            notificationSubtitleTextView.setVisibility(View.VISIBLE);
            if (!notification.getDate().isEmpty())
                notificationDateTextView.setText(notification.getDate().trim());
            else
                notificationDateTextView.setVisibility(View.GONE);

            if (!notification.getTitle().isEmpty())
                notificationTitleTextView.setText(notification.getTitle().trim());
            else
                notificationTitleTextView.setVisibility(View.GONE);

            if (!notification.getKeyWords().isEmpty())
                notificationSubtitleTextView.setText(notification.getKeyWords().trim());
            else
                notificationSubtitleTextView.setVisibility(View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The notification is saved first, and the listener is called only when Hawk reports
            // the write succeeded, so a failed write makes the tap do nothing.
            if (Hawk.put("clickedNotification", notification))
                onNotificationListInteractionListener.onNotificationClicked(notification);
        }
    }
}
