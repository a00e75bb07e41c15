/*
 * A Gson model for the server's channel and feed replies. Each field is filled from the JSON key
 * named in its SerializedName, and Expose marks it for Gson instances that honour that annotation.
 * There are only getters, so values come from deserialisation alone.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Reply of SelectChannels and SelectFeeds. Result is JSON text holding the list under its key
 * ("ChannelDTO" or "Feed"); AesCrypto.getJSONArray reads it.
 */
public class ApiResponse {

    /**
     * Status of the call, decoded into ApiStatus.
     */
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    /**
     * Left as raw text because the list it holds is parsed in a second step.
     */
    @SerializedName("Result")
    @Expose
    private String result;
    /**
     * A nested object, decoded into RecentChannelIds.
     */
    @SerializedName("RecentChannelIds")
    @Expose
    private RecentChannelIds recentChannelIds;
    /**
     * These three keys arrive as strings, and their values are passed on without being parsed
     * here.
     */
    @SerializedName("IsRecommanded")
    @Expose
    private String isRecommanded;
    @SerializedName("IsJoined")
    @Expose
    private String isJoined;
    @SerializedName("IsCreated")
    @Expose
    private String isCreated;
    @SerializedName("SelectedColumn")
    @Expose
    private String selectedColumn;
    /**
     * When the key is absent from the JSON, the field keeps Java's default of false.
     */
    @SerializedName("IsForce_update")
    @Expose
    private boolean isForceUpdate;
    @SerializedName("IsOptional_update")
    @Expose
    private boolean isOptionalUpdate;
    @SerializedName("Url")
    @Expose
    private String url;
    @SerializedName("Message")
    @Expose
    private String message;

    public ApiStatus getStatusCode() {
        return statusCode;
    }

    public String getResult() {
        return result;
    }

    public RecentChannelIds getRecentChannelIds() {
        return recentChannelIds;
    }

    public String getIsRecommanded() {
        return isRecommanded;
    }

    public String getIsJoined() {
        return isJoined;
    }

    public String getIsCreated() {
        return isCreated;
    }

    public String getSelectedColumn() {
        return selectedColumn;
    }

    /**
     * The getter names follow the JSON key spelling rather than the field names.
     */
    public boolean getIsForce_update() {
        return isForceUpdate;
    }

    public boolean getIsOptional_update() {
        return isOptionalUpdate;
    }

    public String getUrl() {
        return url;
    }

    public String getMessage() {
        return message;
    }
}
