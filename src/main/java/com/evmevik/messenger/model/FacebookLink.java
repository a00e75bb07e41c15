/*
 * Request body linking a user to a Facebook id, with a flag for public visibility; all three
 * values are strings set by the caller.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class FacebookLink {

    @SerializedName("IdUser")
    @Expose
    private String userId;

    @SerializedName("IdFacebook")
    @Expose
    private String facebookId;

    /**
     * IsPublic is a string, not a boolean, so the caller supplies its text form.
     */
    @SerializedName("IsPublic")
    @Expose
    private String isPublic;


    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setIsPublic(String isPublic) {
        this.isPublic = isPublic;
    }

}
