/*
 * Request body for fetching a channel's feed, with user id, channel id and the last feed number as
 * a string, serialized by Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedRequest {

    @Expose
    @SerializedName("Iduser")
    private String userId;
    @Expose
    @SerializedName("LastFeedNumber")
    private String lastFeedNumber;
    @Expose
    @SerializedName("IdChannel")
    private String channelId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLastFeedNumber(String lastFeedNumber) {
        // Passed to the server as given; nothing here checks that it is numeric.
        this.lastFeedNumber = lastFeedNumber;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }
}
