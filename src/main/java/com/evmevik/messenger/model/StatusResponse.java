/*
 * Response whose only content is the status block; getStatusCode returns null when "StatusCode" is
 * missing.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
