/*
 * Search response: a status block and a list of matching users under "Results", which stays empty
 * when the key is absent.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserSearchResponse {
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;
    @SerializedName("Results")
    @Expose
    private List<UserModel> results = new ArrayList<>();

    public List<UserModel> getResults() {
        return results;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
