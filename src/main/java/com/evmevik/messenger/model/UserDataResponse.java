/*
 * Full user payload: a status block, the profile, settings in the legacy key format, an update
 * link, three user lists, packages and an about block. Gson fills every part and the class exposes
 * them only through getters.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserDataResponse {
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    /**
     * profile, settings and about stay null when their key is missing, so read them with a null
     * check.
     */
    @SerializedName("Profile")
    @Expose
    private AccountConfig profile;
    /**
     * Uses LegacyNotificationSettings, whose keys differ from those of NotificationSettings.
     */
    @SerializedName("Settings")
    @Expose
    private LegacyNotificationSettings settings;
    @SerializedName("UpdateLink")
    @Expose
    private String updateLink;
    /**
     * The four lists start empty; a reply missing one leaves it empty because Gson builds the
     * object through the implicit no-argument constructor, so the initializers run.
     */
    @SerializedName("Favorite")
    @Expose
    private List<UserModel> favorite = new ArrayList<>();
    @SerializedName("DiscoveryQueue")
    @Expose
    private List<UserModel> discoveryQueue = new ArrayList<>();
    @SerializedName("Matches")
    @Expose
    private List<UserModel> matches = new ArrayList<>();
    @SerializedName("Packages")
    @Expose
    private List<SubscriptionPackage> packages = new ArrayList<>();
    @SerializedName("About")
    @Expose
    private AppConfig about;

    public List<SubscriptionPackage> getPackages() {
        return packages;
    }

    public AccountConfig getProfile() {
        return profile;
    }

    public AppConfig getAbout() {
        return about;
    }

    public LegacyNotificationSettings getSettings() {
        return settings;
    }

    public List<UserModel> getFavorite() {
        return favorite;
    }

    public List<UserModel> getDiscoveryQueue() {
        return discoveryQueue;
    }

    public List<UserModel> getMatches() {
        return matches;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }

    public String getUpdateLink() {
        return updateLink;
    }
}
