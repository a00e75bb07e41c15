/*
 * Body of a report filed by one user about another, carrying both user ids, a general reason, and
 * separate image and nickname reasons. Only setters exist, so the object is filled field by field
 * before serialisation. Any reason left unset stays null and, under Gson defaults, is omitted from
 * the JSON.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ReportRequest {

    @Expose
    @SerializedName("IdUserReporter")
    private  String idUserReporter;

    @Expose
    @SerializedName("IdUserReported")
    private  String  idUserReported;

    @Expose
    @SerializedName("ImageReason")
    private String  imageReason ;

    @Expose
    @SerializedName("NickNameReason")
    private String  nickNameReason ;
    @Expose
    @SerializedName("Reason")
    private String reason;

    public void setIdUserReporter(String idUserReporter) {
        this.idUserReporter = idUserReporter;
    }

    public void setIdUserReported(String idUserReported) {
        this.idUserReported = idUserReported;
    }

    public void setImageReason(String imageReason) {
        this.imageReason = imageReason;
    }

    public void setNickNameReason(String nickNameReason) {
        this.nickNameReason = nickNameReason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
