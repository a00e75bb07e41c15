/*
 * Holds app-wide configuration strings that Gson fills from the JSON keys named in each
 * SerializedName. The class has only getters, so its values come from deserialization alone. The
 * key spellings must match the server's JSON exactly, or the field stays null.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppConfig {
    /**
     * Unlike the other fields this one is package-private, so code in this package can set it
     * directly.
     */
    @Expose
    @SerializedName("ApiLink")
    String apiLink;
    @Expose
    @SerializedName("ShareMsg")
    private String shareMsg;
    @Expose
    @SerializedName("CreateChannelMsg")
    private String createChannelMsg;
    @Expose
    @SerializedName("Privacy")
    private String privacy;
    @Expose
    @SerializedName("Terms")
    private String terms;
    @Expose
    @SerializedName("Faq")
    private String faq;
    @Expose
    @SerializedName("Rights")
    private String rights;
    @Expose
    @SerializedName("BadWord")
    private String badWord;

    public String getApiLink() {
        return apiLink;
    }

    public String getShareMsg() {
        return shareMsg;
    }

    public String getCreateChannelMsg() {
        return createChannelMsg;
    }

    public String getPrivacy() {
        return privacy;
    }

    public String getTerms() {
        return terms;
    }

    public String getFaq() {
        return faq;
    }

    public String getRights() {
        return rights;
    }

    public String getBadWord() {
        return badWord;
    }
}
