/*
 * Shows the saved channels as cards and turns drag and swipe gestures into changes to the channel
 * list kept in Hawk under channelList. The list is the same object ChannelsFragment holds, and
 * each move or removal is written to storage before the RecyclerView is notified. Removing a
 * channel also deletes its stored notifications, asks the server to drop it and untags it with
 * Lansavio. When the last channel goes, the host is told so the tab is rebuilt. Tapping a card
 * records the channel's details in Hawk, marks it as read and hands control to the host.
 */
package cl.melteno.siropcl.ui.home.channels;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cl.melteno.siropcl.R;
import cl.melteno.siropcl.model.Channel;
import cl.melteno.siropcl.network.RestClient;

import com.bumptech.glide.Glide;
import com.orhanobut.hawk.Hawk;
import com.lansavio.push.Lansavio;

import github.nisrulz.recyclerviewhelper.RVHAdapter;
import github.nisrulz.recyclerviewhelper.RVHViewHolder;

import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChannelsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RVHAdapter {

    private List<Channel> channelList;
    /**
     * Taken from the parent in onCreateViewHolder and reused for every bind, so it is set before
     * the first onBindViewHolder.
     */
    private Context context;
    private ChannelsFragment.OnChannelListInteractionListener onChannelListInteractionListener;

    /**
     * The list reference is stored as given, so edits made here also change the caller's list.
     */
    public ChannelsAdapter(List<Channel> channelList, ChannelsFragment.OnChannelListInteractionListener onChannelListInteractionListener) {
        this.channelList = channelList;
        this.onChannelListInteractionListener = onChannelListInteractionListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_channel, parent, false);
        return new ChannelsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChannelsViewHolder) {
            ((ChannelsViewHolder) holder).populateView(context, position, getChannel(position), onChannelListInteractionListener);
        }
    }

    @Override
    public int getItemCount() {
        return channelList.size();
    }

    private Channel getChannel(int position) {
        return channelList.get(position);
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        swap(fromPosition, toPosition);
        return false;
    }

    @Override
    public void onItemDismiss(int position, int direction) {
        remove(position);
    }

    /*****************************/

    private void remove(int position) {
        // The name is read before removal because it keys the channel's stored notifications as
        // well as the server and push-tag calls.
        String nameToRemove = channelList.get(position).getChannelName();
        channelList.remove(position);
        // For the last channel the whole channelList key is deleted rather than stored empty, and
        // the host rebuilds the tab; ChannelsFragment builds its list only from a non-empty stored
        // list.
        if (channelList.isEmpty()) {
            if (Hawk.delete("channelList") && Hawk.delete(nameToRemove)) {
                deleteChannel(nameToRemove);
                Lansavio.untag(nameToRemove);
                notifyItemRemoved(position);
                onChannelListInteractionListener.onEmptyChannelList();
            }
        } else {
            // Because of the && chain, notifyItemRemoved and the remote calls run only when both
            // Hawk writes report success.
            if (Hawk.put("channelList", channelList) && Hawk.delete(nameToRemove)) {
                deleteChannel(nameToRemove);
                Lansavio.untag(nameToRemove);
                notifyItemRemoved(position);
            }
        }
    }

    private void deleteChannel(String name) {
        // The request is sent without waiting, and both callbacks ignore the outcome, so the local
        // removal does not depend on the server.
        String userName = Hawk.get("userUsernameString");
        RestClient.get().deleteChannel(userName, name).enqueue(
                new Callback<Object>() {
                    @Override
                    public void onResponse(Call<Object> call, Response<Object> response) {
                    }

                    @Override
                    public void onFailure(Call<Object> call, Throwable t) {
                    }
                }
        );
    }

    private void swap(int fromPosition, int toPosition) {
        // Each move is written to Hawk before the row move is shown, so the stored order matches
        // the screen.
        Collections.swap(channelList, fromPosition, toPosition);
        if (Hawk.put("channelList", channelList)) {
            notifyItemMoved(fromPosition, toPosition);
        }
    }

    /**
     * Keeps the channel from the last bind; onClick takes the row's current adapter position, since
     * a drag or swipe moves rows without binding them again.
     */
    public static class ChannelsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, RVHViewHolder  {

        private ImageView channelPhotoImageView;
        private TextView channelTitleTextView;
        private TextView channelNameTextView;
        private ChannelsFragment.OnChannelListInteractionListener onChannelListInteractionListener;
        /**
         * Set on each bind; onClick relies on populateView having run for this row.
         */
        private Channel channel;

        public ChannelsViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            this.channelPhotoImageView = itemView.findViewById(R.id.channel_photo_imgv);
            this.channelTitleTextView = itemView.findViewById(R.id.channel_title_txv);
            this.channelNameTextView = itemView.findViewById(R.id.channel_name_txv);
        }

        public void populateView(Context context, int position, Channel channel, ChannelsFragment.OnChannelListInteractionListener onChannelListInteractionListener) {
            this.onChannelListInteractionListener = onChannelListInteractionListener;
            this.channel = channel;

            // Glide shows the launcher icon until the picture loads, then cross-fades it in.
            Glide.with(context)
                    .load(channel.getChannelPictureURL())
                    .placeholder(R.mipmap.ic_launcher)
                    .crossFade()
                    .into(channelPhotoImageView);

            channelNameTextView.setText(channel.getChannelRealName().trim());

            // Unread channels get a bold title. onClick sets the read flag, and ChannelsFragment
            // clears it when a newer notification arrives.
            if (!channel.hasBeenClicked()) {
                channelTitleTextView.setTypeface(channelTitleTextView.getTypeface(), Typeface.BOLD);
            } else {
                channelTitleTextView.setTypeface(channelTitleTextView.getTypeface(), Typeface.NORMAL);
            }

            channelTitleTextView.setText(channel.getChannelTitle().trim());
        }

        @Override
        public void onClick(View v) {
            // The list is read from Hawk rather than from the adapter, and the read flag is set on
            // this stored list and saved back.
            List<Channel> list = Hawk.get("channelList");
            int position = getAdapterPosition();
            // NO_POSITION means the row is not bound to a slot; the size check covers a stored
            // list shorter than the shown one.
            if (position != RecyclerView.NO_POSITION && list.size() > position) {
                // The four clicked-channel keys are cleared again in ChannelsFragment.onStart. The
                // host is told only after all of them and the updated list are saved.
                if (Hawk.put("clickedChannelNameString", channel.getChannelName()) &&
                        Hawk.put("clickedChannelRealNameString", channel.getChannelRealName()) &&
                        Hawk.put("clickedChannelPhotoUrlString", channel.getChannelPictureURL()) &&
                        Hawk.put("clickedChannelSummaryLink", channel.getChannelSummaryLink())) {
                    list.get(position).setHasBeenClicked(true);
                    if (Hawk.put("channelList", list)) {
                        onChannelListInteractionListener.onChannelClicked();
                    }
                }
            }
        }

        @Override
        public void onItemSelected(int actionstate) {
        }

        @Override
        public void onItemClear() {
        }
    }
}
