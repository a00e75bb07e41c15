/*
 * Request body with one user id under "IdUser"; it differs from UserIdRequest only in that key's
 * case.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserIdUpdate {
    @SerializedName("IdUser")
    @Expose
    private String idUser;

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }
}
