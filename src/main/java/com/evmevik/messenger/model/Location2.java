/*
 * Request body with a latitude and a longitude, both strings under "Lat" and "Long", set by the
 * caller and read only by Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Location2 {

    @SerializedName("Lat")
    @Expose
    private String latitude;
    @SerializedName("Long")
    @Expose
    private String longitude;

    public Location2() {
    }


    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
}
