/*
 * Notification and privacy settings sent for one user: eight string toggles plus the user id,
 * filled through setters and serialized by Gson. The getters read back the toggles, but not
 * enableNumber's sibling userId. The keys are close to, but not the same as, those of
 * LegacyNotificationSettings, so copying between the two goes field by field.
 */
package com.evmevik.messenger.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class NotificationSettings {

    /**
     * Every toggle is a string, so its on or off text is whatever the caller passes.
     */
    @SerializedName("EnableNumber")
    @Expose
    private String enableNumber;
    @SerializedName("ChannelsNotification")
    @Expose
    private String channelsNotification;
    /**
     * "NearbyNotification" is capitalized here, while LegacyNotificationSettings reads
     * "Nearbynotification".
     */
    @SerializedName("NearbyNotification")
    @Expose
    private String nearbyNotification;
    /**
     * "ChatNotificatin" matches the key in LegacyNotificationSettings exactly.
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
     * "EnableBirthDay" here, "EnableBirthDaye" in LegacyNotificationSettings.
     */
    @SerializedName("EnableBirthDay")
    @Expose
    private String enableBirthDay;
    /**
     * userId has a setter but no getter; if it is never set, the default Gson leaves the "IdUser"
     * key out of the JSON.
     */
    @SerializedName("IdUser")
    @Expose
    private String userId;

    public String getEnableNumber() {
        return enableNumber;
    }

    public void setEnableNumber(String enableNumber) {
        this.enableNumber = enableNumber;
    }

    public String getChannelsNotification() {
        return channelsNotification;
    }

    public void setChannelsNotification(String channelsNotification) {
        this.channelsNotification = channelsNotification;
    }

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



    public String getBirthdayNotification() {
        return birthdayNotification;
    }

    public void setBirthdayNotification(String birthdayNotification) {
        this.birthdayNotification = birthdayNotification;
    }

    public void setUserId(String userId) {
        this.userId = userId;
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
