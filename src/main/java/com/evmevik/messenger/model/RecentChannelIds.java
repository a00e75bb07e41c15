package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body with three latest channel IDs for one user. It has setters only.
 */
public class RecentChannelIds {

    @SerializedName("LastCreatedId")
    @Expose
    private String lastCreatedId;
    /**
     * The key "LastRecomendedId" is matched exactly, so it cannot follow the field's spelling.
     */
    @SerializedName("LastRecomendedId")
    @Expose
    private String lastRecommendedId;
    @SerializedName("LastJoinedId")
    @Expose
    private String lastJoinedId;
    @SerializedName("IdUser")
    @Expose
    private String userId;


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setLastRecommendedId(String lastRecommendedId) {
        this.lastRecommendedId = lastRecommendedId;
    }

    public void setLastJoinedId(String lastJoinedId) {
        this.lastJoinedId = lastJoinedId;
    }

    public void setLastCreatedId(String lastCreatedId) {
        this.lastCreatedId = lastCreatedId;
    }
}
