/*
 * Request body asking for feed updates after a given feed number for one user; both values are
 * strings set by the caller and read only by Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FeedSyncRequest {

    @SerializedName("LastFeedNumber")
    @Expose
    private String lastFeedNumber;
    @SerializedName("IdUser")
    @Expose
    private String userId;

    public FeedSyncRequest() {
    }

    public void setLastFeedNumber(String lastFeedNumber) {
        this.lastFeedNumber = lastFeedNumber;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
