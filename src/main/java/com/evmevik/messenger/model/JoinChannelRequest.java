/*
 * Request body sending a channel id, a user id and an IsJoin flag string, serialized by Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class JoinChannelRequest {

    @Expose
    @SerializedName("IdChannel")
    private String channelId;
    @Expose
    @SerializedName("IdUser")
    private String userId;
    @Expose
    @SerializedName("IsJoin")
    private String isJoin;

    /**
     * @param userId The IdUser
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param channelId The IdChannel
     */
    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    /**
     * @param isJoin The IsJoin
     */
    public void setIsJoin(String isJoin) {
        // The flag is a free-form String, so its format depends entirely on the caller.
        this.isJoin = isJoin;
    }
}
