/*
 * Request body for syncing contacts: the user id, a country code, and three lists of Contact
 * entries for new, updated and deleted numbers. Callers fill it through setters and Gson
 * serializes it.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class ContactSyncRequest {

    @SerializedName("IdUser")
    @Expose
    private String userId;
    @SerializedName("CountryCode")
    @Expose
    private String countryCode;
    /**
     * The three lists start empty so an unset group serializes as an empty array; passing null to
     * a setter instead makes the default Gson leave that key out.
     */
    @SerializedName("NewContacts")
    @Expose
    private List<Contact> newContacts = new ArrayList<>();
    @SerializedName("UpdatedContacts")
    @Expose
    private List<Contact> updatedContacts = new ArrayList<>();
    @SerializedName("DeletedContacts")
    @Expose
    private List<Contact> deletedContacts = new ArrayList<>();

    public ContactSyncRequest() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The setter keeps the caller's list itself, so changes made to it before serialization show
     * up in the request.
     */
    public void setNewContacts(List<Contact> newContacts) {
        this.newContacts = newContacts;
    }

    public void setUpdatedContacts(List<Contact> updatedContacts) {
        this.updatedContacts = updatedContacts;
    }

    public void setDeletedContacts(List<Contact> deletedContacts) {
        this.deletedContacts = deletedContacts;
    }
}
