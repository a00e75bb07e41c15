/*
 * Reply read by Gson carrying a user id, a next step, an ApiStatus, KeyEncDec, PinCodeLength and a
 * VerificationMessage. Its keys mix lower camel case (idUser, nextStep) with capitalised names,
 * and each must match the JSON exactly. PinCodeLength arrives as a String, so a caller needing a
 * number parses it itself.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NextStepResponse {

    @Expose
    @SerializedName("idUser")
    private String idUser;


    @Expose
    @SerializedName("nextStep")
    private String nextStep;

    @Expose
    @SerializedName("StatusCode")
    private ApiStatus statusCode;

    @Expose
    @SerializedName("KeyEncDec")
    private String keyEncDec;

    @Expose
    @SerializedName("PinCodeLength")
    private String pinCodeLength;

    @Expose
    @SerializedName("VerificationMessage")
    private String verificationMessage;


    public String getIdUser() {
        return idUser;
    }

    public String getNextStep() {
        return nextStep;
    }

    public ApiStatus getStatusCode() {
        return statusCode;
    }

    public String getKeyEncDec() {
        return keyEncDec;
    }

    public String getPinCodeLength() {
        return pinCodeLength;
    }

    public String getVerificationMessage() {
        return verificationMessage;
    }
}
