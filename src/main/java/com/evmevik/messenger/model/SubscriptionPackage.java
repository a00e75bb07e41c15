/*
 * Describes a package with an id, description and price read by Gson, plus an unannotated checked
 * flag, false by default, that setChecked toggles. loadPackageList rebuilds a list of these from
 * the GC_PREF preferences. It reads the string stored under the given name, decrypts it with
 * AesCrypto using the key from AppUtils, and parses the result as a JSON array.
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

public class SubscriptionPackage {

    @Expose
    @SerializedName("IdPackages")
    private Integer idPackages;
    @Expose
    @SerializedName("Description")
    private String Description;

    private boolean checked = false;

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public Integer getIdPackages() {
        return idPackages;
    }

    public String getDescription() {
        return Description;
    }


    @Expose
    @SerializedName("Price")
    private String price;

    public String getPrice() {
        return price;
    }

    /**
     * Returns a raw ArrayList holding SubscriptionPackage items, or null when any step throws,
     * because the catch swallows the exception. A stored empty string skips decryption and goes
     * straight to Gson.
     */
    public static ArrayList loadPackageList(String name , Context context ){
        ArrayList result = null;

        try {
            final SharedPreferences preferences = context.getSharedPreferences("GC_PREF", Context.MODE_PRIVATE);
            Gson gson = new Gson();
            String json = preferences.getString(name,null);
            if(json.length()>0){
                    json = AesCrypto.decrypt(AppUtils.getCryptoKey(),json);
            }

            Type type = new TypeToken<ArrayList<SubscriptionPackage>>(){}.getType();
            if(json!=null){
                result =  gson.fromJson(json, type);
            }

        }catch (Exception e){
        }
        return  result;
    }

}
