/*
 * Holds account profile and connection settings that Gson fills from a JSON object whose keys are
 * the capitalised names in the @SerializedName annotations. Only first name, last name, image,
 * gender, marital status and date of birth have setters, so the XMPP, TURN, package and flag
 * values change only when the object is deserialised again. Every field carries @Expose, so all of
 * them are kept even when Gson is built to skip unexposed fields.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AccountConfig {
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("FullName")
    private String fullName;
    @Expose
    @SerializedName("Gender")
    private String gender;
    /**
     * The key must stay exactly IdMartialStatus, as written, because Gson matches JSON keys
     * literally; the field name plays no part in the JSON.
     */
    @Expose
    @SerializedName("IdMartialStatus")
    private String idMaritalStatus;
    @Expose
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    @Expose
    @SerializedName("XmppPass")
    private String xmppPass;
    @Expose
    @SerializedName("XmppDomain")
    private String xmppDomain;
    /**
     * Ports arrive as Strings, so a caller needing a number must parse them itself, and a missing
     * key leaves the value null.
     */
    @Expose
    @SerializedName("XmppPort")
    private String xmppPort;
    @Expose
    @SerializedName("ExpiryDate")
    private String expiryDate;
    @Expose
    @SerializedName("TurnServer")
    private String turnServer;
    @Expose
    @SerializedName("IdUser")
    private String idUser;

    @Expose
    @SerializedName("TurnServerPort")
    private String turnServerPort;

    @Expose
    @SerializedName("TurnUser")
    private String turnUser;

    @Expose
    @SerializedName("TurnPassword")
    private String turnPassword;

    @Expose
    @SerializedName("XmppVoiceDomain")
    private String xmppVoiceDomain;

    @Expose
    @SerializedName("XmppVoicePort")
    private String xmppVoicePort;

    /**
     * These boolean flags stay false when their keys are absent, since Gson leaves primitive
     * fields at their Java default.
     */
    @Expose
    @SerializedName("EnableVOIP")
    private boolean enableVoip;

    @Expose
    @SerializedName("IsShowSub")
    private boolean showSub;

    @Expose
    @SerializedName("IdPackage")
    private String idPackage;

    @Expose
    @SerializedName("HideDeactivation")
    private boolean hideDeactivation;

    public boolean isShowSub() {
        return showSub;
    }

    public String getIdPackage() {
        return idPackage;
    }

    public boolean isEnableVoip() {
        return enableVoip;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * fullName is filled only from the JSON; setFirstName and setLastName do not update it.
     */
    public String getFullName() {
        return fullName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getIdUser() {
        return idUser;
    }

    public String getIdMaritalStatus() {
        return idMaritalStatus;
    }

    public void setIdMaritalStatus(String idMaritalStatus) {
        this.idMaritalStatus = idMaritalStatus;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public String getXmppPass() {
        return xmppPass;
    }

    public String getXmppDomain() {
        return xmppDomain;
    }

    public String getXmppPort() {
        return xmppPort;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getTurnServer() {
        return turnServer;
    }

    public String getTurnServerPort() {
        return turnServerPort;
    }

    public String getTurnUser() {
        return turnUser;
    }

    public String getTurnPassword() {
        return turnPassword;
    }

    public String getXmppVoiceDomain() {
        return xmppVoiceDomain;
    }

    public String getXmppVoicePort() {
        return xmppVoicePort;
    }

    public boolean isHideDeactivation() {
        return hideDeactivation;
    }
}
