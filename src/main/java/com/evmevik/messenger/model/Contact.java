/*
 * One address-book entry, a display name and a number under "contactmsisdn", which
 * ContactSyncRequest groups into new, updated and deleted lists.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Contact {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("contactmsisdn")
    @Expose
    private String contactMsisdn;

    /**
     * Every field starts null until a setter or Gson fills it.
     */
    public Contact() {
    }

    public String getContactMsisdn() {
        return contactMsisdn;
    }

    public void setContactMsisdn(String contactMsisdn) {
        this.contactMsisdn = contactMsisdn;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
