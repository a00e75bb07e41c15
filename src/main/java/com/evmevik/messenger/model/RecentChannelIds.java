/*
 * Carries the latest created, recommended and joined channel ids plus a user id, sent as a request
 * body. toBundle writes the three channel ids into a Bundle under the same keys Gson uses, and
 * fromBundle reads them back. userId is not written, so an object from fromBundle has a null
 * userId until setUserId is called.
 */
package com.evmevik.messenger.model;

import android.os.Bundle;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Request body with three latest channel IDs for one user.
 */
public class RecentChannelIds {

    @SerializedName("LastCreatedId")
    @Expose
    private String lastCreatedId;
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

    public String getLastCreatedId() {
        return lastCreatedId;
    }

    public String getLastRecommendedId() {
        return lastRecommendedId;
    }

    public String getLastJoinedId() {
        return lastJoinedId;
    }

    /** Reads the ids that toBundle wrote; a missing bundle or id reads as "0". */
    public static RecentChannelIds fromBundle(Bundle bundle) {
        if (bundle == null) bundle = new Bundle();
        RecentChannelIds ids = new RecentChannelIds();
        // getString with a default also returns "0" when toBundle stored a null id, so an id that
        // was never set comes back as "0", not null.
        ids.setLastCreatedId(bundle.getString("LastCreatedId", "0"));
        ids.setLastRecommendedId(bundle.getString("LastRecomendedId", "0"));
        ids.setLastJoinedId(bundle.getString("LastJoinedId", "0"));
        return ids;
    }

    /**
     * With null ids the bundle comes back unchanged; with non-null ids the bundle must be
     * non-null, and values already under the three keys are overwritten.
     */
    public static Bundle toBundle(RecentChannelIds ids, Bundle bundle) {
        if (ids != null) {
            bundle.putString("LastCreatedId", ids.lastCreatedId);
            bundle.putString("LastRecomendedId", ids.lastRecommendedId);
            bundle.putString("LastJoinedId", ids.lastJoinedId);
        }
        return bundle;
    }
}
