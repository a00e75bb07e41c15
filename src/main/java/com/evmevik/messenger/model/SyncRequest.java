/*
 * Request body for a sync call. It bundles device and network identifiers, the push id, location,
 * contact changes split into new, updated and deleted lists, and the discovery queue. The class is
 * write-only: setters fill it and Gson serializes it.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SyncRequest {

    /**
     * Some keys are lowercase ("iduser", "imsi", "mcc", "mnc", "pushid") and others PascalCase;
     * each must match the server's spelling exactly.
     */
    @Expose
    @SerializedName("iduser")
    private String userId;
    @Expose
    @SerializedName("idapp")
    private String appId;
    @Expose
    @SerializedName("DeviceModel")
    private String deviceModel;
    @Expose
    @SerializedName("imsi")
    private String imsi;
    @Expose
    @SerializedName("IsGetUsers")
    private String isGetUsers;
    @Expose
    @SerializedName("CountryCode")
    private String countryCode;
    @Expose
    @SerializedName("mcc")
    private String mcc;
    @Expose
    @SerializedName("mnc")
    private String mnc;
    @Expose
    @SerializedName("pushid")
    private String pushId;
    /**
     * The three contact lists start empty, so an unset list serializes as an empty array instead
     * of being missing.
     */
    @Expose
    @SerializedName("NewContacts")
    private List<Contact> newContacts = new ArrayList<Contact>();
    @Expose
    @SerializedName("UpdatedContacts")
    private List<Contact> updatedContacts = new ArrayList<Contact>();
    @Expose
    @SerializedName("DeletedContacts")
    private List<Contact> deletedContacts = new ArrayList<Contact>();
    @Expose
    @SerializedName("DiscoveryQueue")
    private List<UserLike> discoveryQueue = new ArrayList<UserLike>();
    /**
     * Coordinates are sent as strings in whatever format the caller formats them.
     */
    @Expose
    @SerializedName("Longitude")
    private String longitude;
    @Expose
    @SerializedName("Latitude")
    private String latitude;

    /**
     * @param userId The iduser
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param mcc The Mcc
     */
    public void setMcc(String mcc) {
        this.mcc = mcc;
    }

    /**
     * @param mnc The Mnc
     */
    public void setMnc(String mnc) {
        this.mnc = mnc;
    }

    /**
     * @param appId The IdApp
     */
    public void setAppId(String appId) {
        this.appId = appId;
    }

    /**
     * @param imsi The imsi
     */
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    /**
     * @param longitude The Longitude
     */
    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    /**
     * @param latitude The Latitude
     */
    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * @param deviceModel The DeviceModel
     */
    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    /**
     * @param pushId The PushId
     */
    public void setPushId(String pushId) {
        this.pushId = pushId;
    }

    public void setIsGetUsers(String isGetUsers) {
        this.isGetUsers = isGetUsers;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @param newContacts The NewContacts
     */
    public void setNewContacts(List<Contact> newContacts) {
        // Keeps the caller's list reference; passing null replaces the empty default.
        this.newContacts = newContacts;
    }

    /**
     * @param updatedContacts The UpdatedContacts
     */
    public void setUpdatedContacts(List<Contact> updatedContacts) {
        this.updatedContacts = updatedContacts;
    }

    /**
     * @param deletedContacts The DeletedContacts
     */
    public void setDeletedContacts(List<Contact> deletedContacts) {
        this.deletedContacts = deletedContacts;
    }

    /**
     * @param discoveryQueue The DiscoveryQueue
     */
    public void setDiscoveryQueue(List<UserLike> discoveryQueue) {
        this.discoveryQueue = discoveryQueue;
    }
}
