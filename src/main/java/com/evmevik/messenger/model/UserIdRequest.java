/*
 * Request body with one user id under the lowercase key "iduser", unlike "IdUser" in UserIdUpdate.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserIdRequest {
    @SerializedName("iduser")
    @Expose
    private String userId;

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
