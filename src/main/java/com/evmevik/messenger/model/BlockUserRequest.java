/*
 * Request body for blocking or unblocking a user, built through setters and serialized by Gson
 * under the listed keys. The flag is a String, so its format is whatever the caller passes.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockUserRequest {

    /**
     * Key casing differs between fields ("iduser" against "Idblockeduser") and must be kept as the
     * server expects.
     */
    @Expose
    @SerializedName("iduser")
    private String userId;
    @Expose
    @SerializedName("Idblockeduser")
    private String blockedUserId;
    @Expose
    @SerializedName("IsBlock")
    private String isBlock;

    /**
     * @param userId The iduser
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * @param blockedUserId The Idblockeduser
     */
    public void setBlockedUserId(String blockedUserId) {
        this.blockedUserId = blockedUserId;
    }

    /**
     * @param isBlock The IsBlock
     */
    public void setBlock(String isBlock) {
        this.isBlock = isBlock;
    }

}
