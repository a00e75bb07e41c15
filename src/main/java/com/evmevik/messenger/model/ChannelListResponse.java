/*
 * Response that Gson fills with three channel lists, a string load-more flag for each list, and an
 * API status. The lists start empty, so a key missing from the JSON leaves an empty list rather
 * than null. Getters return the stored lists themselves, not copies.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelListResponse {

    @Expose
    @SerializedName("RecommendedChannels")
    private List<Channel> recommendedChannels = new ArrayList<Channel>();
    @Expose
    @SerializedName("JoinedChannel")
    private List<Channel> joinedChannels = new ArrayList<Channel>();
    @Expose
    @SerializedName("CreatedChannel")
    private List<Channel> createdChannels = new ArrayList<Channel>();
    @Expose
    @SerializedName("StatusCode")
    private ApiStatus statusCode;
    /**
     * Load-more flags are raw strings from the server, one per list, and are not parsed here.
     */
    @Expose
    @SerializedName("IsLoadMoreJoined")
    private String loadMoreJoined;
    @Expose
    @SerializedName("IsLoadMoreCreated")
    private String loadMoreCreated;
    @Expose
    @SerializedName("IsLoadMoreRecommended")
    private String loadMoreRecommended;

    /**
     * @return The loadMoreRecommended
     */
    public String getLoadMoreRecommended() {
        return loadMoreRecommended;
    }

    /**
     * @return The loadMoreJoined
     */
    public String getLoadMoreJoined() {
        return loadMoreJoined;
    }

    /**
     * @return The loadMoreCreated
     */
    public String getLoadMoreCreated() {
        return loadMoreCreated;
    }

    /**
     * @return The recommendedChannels
     */
    public List<Channel> getRecommendedChannels() {
        return recommendedChannels;
    }

    /**
     * @return The joined Channels
     */
    public List<Channel> getJoinedChannels() {
        return joinedChannels;
    }

    /**
     * @return The Created Channels
     */
    public List<Channel> getCreatedChannels() {
        return createdChannels;
    }

    /**
     * @return The statusCode
     */
    public ApiStatus getStatusCode() {
        // Null when the response JSON has no StatusCode key.
        return statusCode;
    }
}
