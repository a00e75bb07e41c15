/*
 * Page of the friends' feed: a status block, feed items, a list of users under "FriendsOfFriends",
 * and a load-more marker.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FriendsFeedResponse {

    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    /**
     * Both lists begin empty, so a reply without them gives empty lists, not null.
     */
    @SerializedName("Feeds")
    @Expose
    private List<Feed> feeds = new ArrayList<>();
    @SerializedName("FriendsOfFriends")
    @Expose
    private List<UserModel> friendsOfFriends = new ArrayList<>();


    /**
     * IsLoadMore is text here too, as in ChannelFeedResponse.
     */
    @SerializedName("IsLoadMore")
    @Expose
    private String isLoadMore;



    public List<Feed> getFeeds() {
        return feeds;
    }

    public String getIsLoadMore() {
        return isLoadMore;
    }

    public List<UserModel> getFriendsOfFriends() {
        return friendsOfFriends;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
