/*
 * Registration request body with a pin code, a push id, a user id and an imsi value, all strings
 * set by the caller. Its keys are camelCase or lowercase, such as "idUser", unlike the "IdUser" of
 * most other request bodies, and Gson matches them exactly.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationRequest {
    @SerializedName("pinCode")
    @Expose
    private String pinCode;
    @SerializedName("pushId")
    @Expose
    private String pushId;
    @SerializedName("idUser")
    @Expose
    private String idUser;
    @SerializedName("imsi")
    @Expose
    private String imsi;

    public RegistrationRequest() {
    }

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setPinCode(String pinCode) {
        this.pinCode = pinCode;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }
}
