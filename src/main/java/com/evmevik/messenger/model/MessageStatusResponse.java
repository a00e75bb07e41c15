/*
 * Response with a top-level message under "messageToDisplay" and a status block that has its own
 * "messagetodisplay"; the keys differ in case and Gson matches each exactly.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageStatusResponse {
    @SerializedName("messageToDisplay")
    @Expose
    private String messageToDisplay;
    @SerializedName("StatusCode")
    @Expose
    private ApiStatus statusCode;

    public String getMessageToDisplay() {
        return messageToDisplay;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }
}
