/*
 * Header data for a channel, nested in ChannelFeedResponse under "ChannelDetails": title,
 * description, image, subscriber count and status, each a string filled by Gson and only read
 * back.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelDetails {

    @SerializedName("Title")
    @Expose
    private String Title;
    @SerializedName("Description")
    @Expose
    private String Description;
    @SerializedName("Image")
    @Expose
    private String image;
    /**
     * This key has a lowercase o in "Numberof", unlike "NumberOfSubscription" in Channel, and Gson
     * matches it exactly.
     */
    @SerializedName("NumberofSubscription")
    @Expose
    private String numberOfSubscription;
    @SerializedName("ChannelStatus")
    @Expose
    private String channelStatus;

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return Description;
    }

    public String getImage() {
        return image;
    }

    public String getNumberOfSubscription() {
        return numberOfSubscription;
    }

    public String getChannelStatus() {
        return channelStatus;
    }
}
