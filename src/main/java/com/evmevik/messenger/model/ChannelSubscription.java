/*
 * Request body naming a channel and the state to set for it; the caller fills both through
 * setters, and with no getters the values leave the object only when Gson serializes it.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelSubscription {

    @SerializedName("IdChannel")
    @Expose
    private String channelId;
    @SerializedName("ChannelState")
    @Expose
    private String channelState;

    public ChannelSubscription() {
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setChannelState(String channelState) {
        this.channelState = channelState;
    }
}
