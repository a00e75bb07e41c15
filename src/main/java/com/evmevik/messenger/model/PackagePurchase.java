/*
 * Request body naming a package and the buying user; both ids are strings set by the caller and
 * read only by Gson.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PackagePurchase {
    @SerializedName("IdPackage")
    @Expose
    private String packageId;
    @SerializedName("IdUser")
    @Expose
    private String userId;

    public PackagePurchase() {
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
