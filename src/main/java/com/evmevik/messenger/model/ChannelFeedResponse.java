/*
 * One page of a channel's feed: the feed items, a load-more marker, a status block and the channel
 * header.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ChannelFeedResponse {
    /**
     * Starts empty, so a reply without "Feeds" gives an empty list rather than null.
     */
    @SerializedName("Feeds")
    @Expose
    private List<Feed> feeds = new ArrayList<>();
    /**
     * IsLoadMore arrives as a string, so callers compare text rather than test a boolean.
     */
    @SerializedName("IsLoadMore")
    @Expose
    private String isLoadMore;
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    @SerializedName("ChannelDetails")
    @Expose
    private ChannelDetails channelDetails;

    public String getIsLoadMore() {
        return isLoadMore;
    }

    public List<Feed> getFeeds() {
        return feeds;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }

    public ChannelDetails getChannelDetails() {
        return channelDetails;
    }
}
