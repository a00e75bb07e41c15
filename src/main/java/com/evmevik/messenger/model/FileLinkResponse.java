/*
 * Carries a reply giving a file link under the file_link key together with a StatusCode ApiStatus;
 * each stays null if its key is absent.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FileLinkResponse {

    @Expose
    @SerializedName("file_link")
    private String fileLink;

    @Expose
    @SerializedName("StatusCode")
    private ApiStatus statusCode;

    public ApiStatus getStatusCode() {
        return statusCode;
    }

    public String getFileLink() {
        return fileLink;
    }
}
