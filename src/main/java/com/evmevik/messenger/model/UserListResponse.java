/*
 * Response that Gson fills with a list of users and an API status.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class UserListResponse {

    @Expose
    @SerializedName("Results")
    private List<UserModel> results = new ArrayList<>();
    @Expose
    @SerializedName("StatusCode")
    private ApiStatus statusCode;

    /**
     * @return The results
     */
    public List<UserModel> getResults() {
        return results;
    }

    /**
     * @return The statusCode
     */
    public ApiStatus getStatusCode() {
        return statusCode;
    }

}
