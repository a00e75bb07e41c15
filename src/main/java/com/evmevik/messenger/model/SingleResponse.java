/*
 * A Gson model whose helpers reduce the reply to three answers, so callers never need to look
 * inside ApiStatus or the user list.
 */
package com.evmevik.messenger.model;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The Search / BlockUser reply ({"StatusCode", "Results"}) as ChatActivity reads it: success,
 * the first user as JSON, and the status text.
 */
public class SingleResponse {

    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    @SerializedName("Results")
    @Expose
    private List<UserModel> results;

    public boolean isSuccess() {
        // Success means a status code of exactly "0"; a missing StatusCode counts as failure.
        return statusCode != null && "0".equals(statusCode.getCode());
    }

    public String getData() {
        // Re-serialises only the first user with a fresh Gson. An absent or empty Results gives
        // null, and any further users are dropped.
        return results == null || results.isEmpty() ? null : new Gson().toJson(results.get(0));
    }

    public String getMessage() {
        return statusCode == null ? null : statusCode.getMessageToDisplay();
    }
}
