/*
 * Notification and privacy settings as nested under "Settings" in UserDataResponse. It holds the
 * same eight string values as NotificationSettings but no user id. Some of its JSON keys are
 * spelled differently from that class, so one class cannot parse the other's JSON, and values move
 * between them only through getters and setters.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LegacyNotificationSettings {

    @SerializedName("EnableNumber")
    @Expose
    private String enableNumber;
    @SerializedName("ChannelsNotification")
    @Expose
    private String channelsNotification;
    /**
     * "ChatNotificatin" is the key in both settings classes, so chat notification maps the same
     * way in each.
     */
    @SerializedName("ChatNotificatin")
    @Expose
    private String chatNotification;
    @SerializedName("BirthdayNotification")
    @Expose
    private String birthdayNotification;
    @SerializedName("EnableIdUser")
    @Expose
    private String enableIdUser;
    @SerializedName("EnableLocation")
    @Expose
    private String enableLocation;
    /**
     * "Nearbynotification" with a lowercase n differs from "NearbyNotification" in
     * NotificationSettings.
     */
    @SerializedName("Nearbynotification")
    @Expose
    private String nearbyNotification;
    /**
     * "EnableBirthDaye" differs from "EnableBirthDay" in NotificationSettings.
     */
    @SerializedName("EnableBirthDaye")
    @Expose
    private String enableBirthDay;


    public String getNearbyNotification() {
        return nearbyNotification;
    }

    public void setNearbyNotification(String nearbyNotification) {
        this.nearbyNotification = nearbyNotification;
    }

    public String getChatNotification() {
        return chatNotification;
    }

    public void setChatNotification(String chatNotification) {
        this.chatNotification = chatNotification;
    }

    public String getChannelsNotification() {
        return channelsNotification;
    }

    public void setChannelsNotification(String channelsNotification) {
        this.channelsNotification = channelsNotification;
    }

    /**
     * enableNumber has a setter but no getter, so its value leaves the object only through
     * serialization.
     */
    public void setEnableNumber(String enableNumber) {
        this.enableNumber = enableNumber;
    }

    public String getBirthdayNotification() {
        return birthdayNotification;
    }

    public void setBirthdayNotification(String birthdayNotification) {
        this.birthdayNotification = birthdayNotification;
    }

    public String getEnableIdUser() {
        return enableIdUser;
    }

    public void setEnableIdUser(String enableIdUser) {
        this.enableIdUser = enableIdUser;
    }

    public String getEnableLocation() {
        return enableLocation;
    }

    public void setEnableLocation(String enableLocation) {
        this.enableLocation = enableLocation;
    }

    public String getEnableBirthDay() {
        return enableBirthDay;
    }

    public void setEnableBirthDay(String enableBirthDay) {
        this.enableBirthDay = enableBirthDay;
    }
}
