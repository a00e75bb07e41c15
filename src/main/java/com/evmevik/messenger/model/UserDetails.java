/*
 * Profile fields for one user: names, gender, a marital status id, date of birth, the user id and
 * three external account ids. Callers fill it through setters and Gson turns it into a request
 * body; getters cover only the personal fields.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserDetails {

    @SerializedName("FirstName")
    @Expose
    private String firstName;
    @SerializedName("LastName")
    @Expose
    private String lastName;
    @SerializedName("Gender")
    @Expose
    private String gender;
    /**
     * The JSON key is "IdMartialStatus", so the value is an id string even though the field is
     * named maritalStatus.
     */
    @SerializedName("IdMartialStatus")
    @Expose
    private String maritalStatus;
    /**
     * dateOfBirth is plain text, in whatever format the caller sets.
     */
    @SerializedName("DateOfBirth")
    @Expose
    private String dateOfBirth;
    /**
     * userId and the three external ids have setters but no getters, so they leave the object only
     * through serialization.
     */
    @SerializedName("IdUser")
    @Expose
    private String userId;

    @SerializedName("GoogleId")
    @Expose
    private String googleId;
    @SerializedName("FacebookId")
    @Expose
    private String facebookId;
    @SerializedName("LinkedInId")
    @Expose
    private String linkedInId;

    /**
     * Every field starts null, and the default Gson leaves null fields out of the JSON.
     */
    public UserDetails() {
    }

    public void setUserId(String userId) {
        this.userId = userId;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }


    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public void setLinkedInId(String linkedInId) {
        this.linkedInId = linkedInId;
    }
}
