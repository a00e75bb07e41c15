/*
 * Request body holding mcc, mnc, imsi, country code, mobile number, push id and application id,
 * each serialised under the lower-case key in its annotation. It has setters only. Any field never
 * set stays null and, under Gson's default settings, is left out of the JSON rather than written
 * as null, so the caller decides which keys are sent.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationRequest2 {
    @Expose
    @SerializedName("mcc")
    private String mcc;

    @Expose
    @SerializedName("mnc")
    private String mnc;

    @Expose
    @SerializedName("imsi")
    private String imsi;

    @Expose
    @SerializedName("countrycode")
    private String countryCode;

    @Expose
    @SerializedName("mobile")
    private String mobile;

    @Expose
    @SerializedName("pushid")
    private String pushId;

    @Expose
    @SerializedName("idApplication")
    private String idApplication;

    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setIdApplication(String idApplication) {
        this.idApplication = idApplication;
    }
}
