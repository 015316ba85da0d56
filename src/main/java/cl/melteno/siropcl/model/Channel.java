/*
 * Holds one channel the user follows as a mutable bean, seeded from the server's add-channel
 * reply. The constructor copies the name, display name, picture URL and summary link from that
 * reply. The title starts empty, the last checked notification id starts at -1 and the clicked
 * flag starts false. After construction, state changes only through the plain setters.
 */
package cl.melteno.siropcl.model;

import cl.melteno.siropcl.network.response.AddChannelResponse;

public class Channel {

    private String channelName;
    private String channelRealName;
    private String channelPictureURL;
    /**
     * Starts false and is not set by the constructor; only setHasBeenClicked changes it.
     */
    private boolean hasBeenClicked = false;
    private String channelTitle;
    // This value is the id/order number of the last notification checked for this specific channel,
    // it starts at -1 since a channel has no checked notifications when added to the app.
    private int lastNotificationId;
    private String channelSummaryLink;

    /**
     * Copies the four reply fields as they are, so a field the reply left null stays null here.
     * The reply's success status is not checked.
     */
    public Channel(AddChannelResponse channel) {
        this.channelName = channel.getChannelName();
        this.channelRealName = channel.getChannelRealName();
        this.channelTitle = "";
        this.lastNotificationId = -1; // A new channel starts without checked notifications.
        this.channelPictureURL = channel.getChannelPictureURL();
        this.channelSummaryLink = channel.getChannelSummaryLink();
    }

    public String getChannelSummaryLink() {
        return channelSummaryLink;
    }

    public void setChannelSummaryLink(String channelSummaryLink) {
        this.channelSummaryLink = channelSummaryLink;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String channelName) {
        this.channelName = channelName;
    }

    public String getChannelRealName() {
        return channelRealName;
    }

    public void setChannelRealName(String channelRealName) {
        this.channelRealName = channelRealName;
    }

    public String getChannelPictureURL() {
        return channelPictureURL;
    }

    public void setChannelPictureURL(String channelPictureURL) {
        this.channelPictureURL = channelPictureURL;
    }

    public boolean hasBeenClicked() {
        return hasBeenClicked;
    }

    public void setHasBeenClicked(boolean hasBeenClicked) {
        this.hasBeenClicked = hasBeenClicked;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public int getLastNotificationId() {
        return lastNotificationId;
    }

    /**
     * There is no range check: any int is stored as given, including values below -1.
     */
    public void setLastNotificationId(int lastNotificationId) {
        this.lastNotificationId = lastNotificationId;
    }
}
