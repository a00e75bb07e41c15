/*
 * Wraps a favourites reply: the Favorite array becomes a list of UserModel and StatusCode becomes
 * an ApiStatus. When the Favorite key is absent, the list keeps its initial empty value instead of
 * null.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class FavoritesResponse {
    @Expose
    @SerializedName("Favorite")
    private List<UserModel> favorites = new ArrayList<>();

    public List<UserModel> getFavorites() {
        return favorites;
    }

    @Expose
    @SerializedName("StatusCode")
    private ApiStatus statusCode;

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
