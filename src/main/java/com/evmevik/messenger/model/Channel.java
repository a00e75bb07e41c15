/*
 * Describes one channel with its ids, name, description, image, link, subscriber count, creation
 * time and state, all held as strings. Instances come from the full constructor or from Gson.
 * fromBundle turns a JSON array stored in a Bundle back into a list of channels.
 */
package com.evmevik.messenger.model;

import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class Channel {

    private int type;


    @SerializedName("IdChannel")
    @Expose
    private String channelId;
    @SerializedName("IdLanguage")
    @Expose
    private String languageId;
    @SerializedName("Name")
    @Expose
    private String name;
    /**
     * Description keeps a capital D, which is why the constructor assigns it without "this.".
     */
    @SerializedName("Description")
    @Expose
    private String Description;
    @SerializedName("Image")
    @Expose
    private String image;
    @SerializedName("URL")
    @Expose
    private String URL;
    @SerializedName("NumberOfSubscription")
    @Expose
    private String numberOfSubscription;
    @SerializedName("Created")
    @Expose
    private String created;
    @SerializedName("ChannelState")
    @Expose
    private String channelState;


    /**
     * Assigns every field straight from its parameter with no checks, so nulls pass through
     * unchanged.
     */
    public Channel(int type, String channelId, String languageId, String name, String description,
                   String image, String URL, String numberOfSubscription, String created,
                   String channelState) {
        this.type = type;
        this.channelId = channelId;
        this.languageId = languageId;
        this.name = name;
        Description = description;
        this.image = image;
        this.URL = URL;
        this.numberOfSubscription = numberOfSubscription;
        this.created = created;
        this.channelState = channelState;
    }

    public String getChannelState() {
        return channelState;
    }

    public int getType() {
        return type;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getLanguageId() {
        return languageId;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return Description;
    }

    public String getImage() {
        return image;
    }

    public String getURL() {
        return URL;
    }

    public String getNumberOfSubscription() {
        return numberOfSubscription;
    }

    public String getCreated() {
        return created;
    }

    /** Channels carried as JSON under "channels"; none (or no bundle) gives an empty list. */
    public static List<Channel> fromBundle(Bundle bundle) {
        String json = bundle == null ? null : bundle.getString("channels");
        if (json == null) return new ArrayList<>();
        // The anonymous TypeToken keeps the element type, so Gson builds Channel objects rather
        // than maps; a new default Gson is made per call, so type is also read by name, and
        // malformed JSON throws JsonSyntaxException, which is not caught here.
        return new Gson().fromJson(json, new TypeToken<List<Channel>>(){}.getType());
    }
}
