/*
 * Request body recording a like state for one user id, plus loadCached, which reads a cached list
 * of such entries back from the app's preferences. The list is kept as encrypted JSON in the
 * private "GC_PREF" preferences under a key the caller chooses, and must be decrypted before Gson
 * can parse it.
 */
package com.evmevik.messenger.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.evmevik.messenger.utils.AesCrypto;
import com.evmevik.messenger.utils.AppUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class UserLike {

    @SerializedName("IdUser")
    @Expose
    private String userId;
    /**
     * IsLiked is a string, so the caller passes its text form.
     */
    @SerializedName("IsLiked")
    @Expose
    private String isLiked;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setIsLiked(String isLiked) {
        this.isLiked = isLiked;
    }



    // Reads an encrypted JSON list stored under the given key; returns null if absent or unreadable.
    public static ArrayList loadCached(String key, Context context) {
        // Stays null unless every step succeeds; the catch below returns this same null for any
        // exception.
        ArrayList<UserLike> userIds = null;
        try {

            SharedPreferences prefs = context.getSharedPreferences("GC_PREF", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String object = prefs.getString(key, null);
            if (object != null) {
                // The stored text goes to AesCrypto.decrypt with the key from
                // AppUtils.getCryptoKey; a null result skips parsing.
                String json = AesCrypto.decrypt(AppUtils.getCryptoKey(), object);
                Type type = new TypeToken<ArrayList<UserLike>>() {
                }.getType();
                // The cast is unchecked and the method returns a raw ArrayList, so callers assign
                // it to ArrayList<UserLike> themselves.
                userIds = json != null ? (ArrayList<UserLike>) gson.fromJson(json, type) : null;
            }
        } catch (Exception ex) {
            // ignored: the cached list is treated as missing
        }
        return userIds;
    }




}
