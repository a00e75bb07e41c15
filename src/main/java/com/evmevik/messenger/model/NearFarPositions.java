/*
 * Outgoing body that names a user under Iduser and four Location2 corners, far left, far right,
 * near left and near right, each under its own key. It has only setters, so the caller fills it
 * field by field and its values are read back only through Gson serialisation.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NearFarPositions {

    @Expose
    @SerializedName("Iduser")
    private String idUser;
    @Expose
    @SerializedName("FarLeft")
    private Location2 farLeft;
    @Expose
    @SerializedName("FarRight")
    private Location2 farRight;
    @Expose
    @SerializedName("NearLeft")
    private Location2 nearLeft;
    @Expose
    @SerializedName("NearRight")
    private Location2 nearRight;

    public void setIdUser(String idUser) {
        this.idUser = idUser;
    }

    public void setFarLeft(Location2 farLeft) {
        this.farLeft = farLeft;
    }

    public void setFarRight(Location2 farRight) {
        this.farRight = farRight;
    }

    public void setNearLeft(Location2 nearLeft) {
        this.nearLeft = nearLeft;
    }

    public void setNearRight(Location2 nearRight) {
        this.nearRight = nearRight;
    }
}
