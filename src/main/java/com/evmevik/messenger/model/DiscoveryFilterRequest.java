/*
 * Request body for discovery with filters. It carries the user id, a queue of pending likes, and
 * age, location, distance and gender filters, all kept as strings. The filter fields also have
 * getters, so the object can hold the current filter state between requests.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DiscoveryFilterRequest {

    @Expose
    @SerializedName("Iduser")
    private String userId;
    @Expose
    @SerializedName("DiscoveryQueue")
    private List<UserLike> discoveryQueue = new ArrayList<UserLike>();
    @Expose
    @SerializedName("FilterAgeTo")
    private String filterAgeTo;
    @Expose
    @SerializedName("FilterAgeFrom")
    private String filterAgeFrom;
    @Expose
    @SerializedName("FilterLocation")
    private String filterLocation;
    @Expose
    @SerializedName("FilterDistance")
    private String filterDistance;
    @Expose
    @SerializedName("FilterGender")
    private String filterGender;
    private String filterExtra;

    /**
     * @param userId The Iduser
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param discoveryQueue The DiscoveryQueue
     */
    public void setDiscoveryQueue(List<UserLike> discoveryQueue) {
        // Stores the caller's list itself, so later changes to that list show up when the request
        // is serialized.
        this.discoveryQueue = discoveryQueue;
    }

    public String getFilterAgeTo() {
        return filterAgeTo;
    }

    public void setFilterAgeTo(String filterAgeTo) {
        this.filterAgeTo = filterAgeTo;
    }

    public String getFilterAgeFrom() {
        return filterAgeFrom;
    }

    public void setFilterAgeFrom(String filterAgeFrom) {
        this.filterAgeFrom = filterAgeFrom;
    }

    public String getFilterLocation() {
        return filterLocation;
    }

    public void setFilterLocation(String filterLocation) {
        this.filterLocation = filterLocation;
    }

    public String getFilterDistance() {
        return filterDistance;
    }

    public void setFilterDistance(String filterDistance) {
        this.filterDistance = filterDistance;
    }

    public String getFilterGender() {
        return filterGender;
    }

    public void setFilterGender(String filterGender) {
        this.filterGender = filterGender;
    }

    public String getFilterExtra() {
        return filterExtra;
    }

    public void setFilterExtra(String filterExtra) {
        this.filterExtra = filterExtra;
    }
}
