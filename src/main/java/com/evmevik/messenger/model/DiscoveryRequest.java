/*
 * Request body for discovery without filters: the user id and a queue of likes, serialized by
 * Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryRequest {

    @Expose
    @SerializedName("Iduser")
    private String userId;
    @Expose
    @SerializedName("DiscoveryQueue")
    private List<UserLike> discoveryQueue = new ArrayList<UserLike>();

    /**
     * @param userId The Iduser
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param discoveryQueue The DiscoveryQueue
     */
    public void setDiscoveryQueue(List<UserLike> discoveryQueue) {
        // Keeps the caller's list reference, not a copy.
        this.discoveryQueue = discoveryQueue;
    }
}
