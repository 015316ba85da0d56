/*
 * Receives the server's reply to adding a channel through Gson; Channel's constructor copies its
 * name, display name, picture URL and summary link.
 */
package cl.melteno.siropcl.network.response;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AddChannelResponse {

    /**
     * Numeric success flag. getAddChannelStatus is true only for exactly 1, so 0, 2 or a missing
     * key (an int default of 0) all read as false.
     */
    @SerializedName("success")
    @Expose
    private int addChannelStatus;

    @SerializedName("canal")
    @Expose
    private String channelName;

    @SerializedName("nombrecanal")
    @Expose
    private String channelRealName;

    @SerializedName("foto")
    @Expose
    private String channelPictureURL;

    @SerializedName("linkresumen")
    @Expose
    private String channelSummaryLink;


    public boolean getAddChannelStatus() {
        return addChannelStatus == 1;
    }

    public String getChannelName() {
        return channelName;
    }

    public String getChannelRealName() {
        return channelRealName;
    }

    public String getChannelPictureURL() {
        return channelPictureURL;
    }

    public String getChannelSummaryLink() {
        return channelSummaryLink;
    }
}
