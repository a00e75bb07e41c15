/*
 * Response listing SubscriptionPackage entries with a status block and an "isCorrect" value kept
 * as a string.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class PackagesResponse {
    @SerializedName("isCorrect")
    @Expose
    private String correct;
    /**
     * Starts as an empty list, so a reply without "Packages" gives no null.
     */
    @SerializedName("Packages")
    @Expose
    private List<SubscriptionPackage> packages = new ArrayList<>();
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;

    public String getCorrect() {
        return correct;
    }

    public List<SubscriptionPackage> getPackages() {
        return packages;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
