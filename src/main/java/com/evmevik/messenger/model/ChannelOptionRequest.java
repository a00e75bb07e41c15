/*
 * Request body carrying a channel option string and the acting user's id, serialized by Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ChannelOptionRequest {

    @Expose
    @SerializedName("Option")
    private String option;
    @Expose
    @SerializedName("IdUser")
    private String userId;

    public void setOption(String option) {
        this.option = option;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
