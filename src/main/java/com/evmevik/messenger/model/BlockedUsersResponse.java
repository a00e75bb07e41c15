/*
 * Response holding a status block and the list of blocked users.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class BlockedUsersResponse {
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    /**
     * Gson matches this key letter for letter, so it must equal the spelling the server sends;
     * when the key is absent the list stays the empty one from the initializer.
     */
    @SerializedName("BlockeddUser")
    @Expose
    private List<UserModel> blockedUsers = new ArrayList<>();

    public List<UserModel> getBlockedUsers() {
        return blockedUsers;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
