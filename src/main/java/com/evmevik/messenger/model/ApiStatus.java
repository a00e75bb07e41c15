/*
 * Status block that several responses nest under "StatusCode"; Gson fills both strings from the
 * lowercase keys below, and the class only reads them back.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ApiStatus {
    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("messagetodisplay")
    @Expose
    private String messageToDisplay;

    public String getCode() {
        return code;
    }

    public String getMessageToDisplay() {
        return messageToDisplay;
    }
}
