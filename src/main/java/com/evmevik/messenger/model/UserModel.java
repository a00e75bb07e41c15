/*
 * User profile that Gson fills from server JSON. It also carries four local status Integers that
 * default to 0 and are never serialized because they lack @Expose. The class is Parcelable:
 * writeToParcel flattens 20 values into a String array in a fixed order, and UserModel(Parcel)
 * reads them back by index. The two methods must keep the same order and count.
 */
package com.evmevik.messenger.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UserModel implements Parcelable {

    @Expose
    @SerializedName("Name")
    private String name;
    @Expose
    @SerializedName("DateOfBirth")
    private String dateOfBirth;
    /**
     * Server flags such as this one are nullable Integers, so a missing JSON key leaves null.
     */
    @Expose
    @SerializedName("IsLiked")
    private Integer liked;
    @Expose
    @SerializedName("MSISDN")
    private String msisdn;
    @Expose
    @SerializedName("Image")
    private String image;
    @Expose
    @SerializedName("IdMaritialStatus")
    private Integer maritalStatusId;
    @Expose
    @SerializedName("Longitude")
    private Double longitude;
    @Expose
    @SerializedName("Latitude")
    private Double latitude;
    @Expose
    @SerializedName("FirstName")
    private String firstName;
    @Expose
    @SerializedName("LastName")
    private String lastName;
    @Expose
    @SerializedName("FullName")
    private String fullName;
    /**
     * Age, longitude and latitude have no setters, so only Gson fills them.
     */
    @Expose
    @SerializedName("Age")
    private Integer age;
    @Expose
    @SerializedName("IdUser")
    private Integer userId;
    @Expose
    @SerializedName("Gender")
    private String gender;
    @Expose
    @SerializedName("IsBlocked")
    private Integer blocked;
    @Expose
    @SerializedName("IsLikeYou")
    private Integer likedYou;
    @Expose
    @SerializedName("XmppDomain")
    private String xmppDomain;
    @Expose
    @SerializedName("XmppPort")
    private String xmppPort;
    @Expose
    @SerializedName("CountryCode")
    private String countryCode;
    /**
     * Local-only statuses default to 0. They must stay non-null before parcelling, because the
     * reader parses them with Integer.parseInt, and notificationStatus is also unboxed when
     * writing.
     */
    private Integer contactStatus = 0;
    private Integer friendStatus = 0;
    private Integer followStatus = 0;
    private Integer notificationStatus = 0;

    /**
     * @return The userId
     */
    public Integer getUserId() {
        return userId;
    }

    /**
     * @param userId The idUser
     */
    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    /**
     * @return The firstName
     */
    public String getFirstName() {
        return firstName;
    }

    /**
     * @param firstName The FirstName
     */
    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    /**
     * @return The lastName
     */
    public String getLastName() {
        return lastName;
    }

    /**
     * @param lastName The LastName
     */
    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * @return The fullName
     */
    public String getFullName() {
        return fullName;
    }

    /**
     * @param fullName The fullName
     */
    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @param name The name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return The msisdn
     */
    public String getMsisdn() {
        return msisdn;
    }

    /**
     * @param msisdn The msisdn
     */
    public void setMsisdn(String msisdn) {
        this.msisdn = msisdn;
    }

    /**
     * @return The maritalStatusId
     */
    public Integer getMaritalStatusId() {
        return maritalStatusId;
    }

    /**
     * @param maritalStatusId The IdMaritialStatus
     */
    public void setMaritalStatusId(Integer maritalStatusId) {
        this.maritalStatusId = maritalStatusId;
    }

    /**
     * @return The dateOfBirth
     */
    public String getDateOfBirth() {
        return dateOfBirth;
    }

    /**
     * @param dateOfBirth The DateOfBirth
     */
    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    /**
     * @return The gender
     */
    public String getGender() {
        return gender;
    }

    /**
     * @param gender The Gender
     */
    public void setGender(String gender) {
        this.gender = gender;
    }

    /**
     * @return The image
     */
    public String getImage() {
        return image;
    }

    /**
     * @param image The Image
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * @return The xmppDomain
     */
    public String getXmppDomain() {
        return xmppDomain;
    }

    /**
     * @param xmppDomain The XmppDomain
     */
    public void setXmppDomain(String xmppDomain) {
        this.xmppDomain = xmppDomain;
    }

    /**
     * @return The xmppPort
     */
    public String getXmppPort() {
        return xmppPort;
    }

    /**
     * @param xmppPort The XmppPort
     */
    public void setXmppPort(String xmppPort) {
        this.xmppPort = xmppPort;
    }

    public Integer getAge() {
        return age;
    }

    public Integer getLiked() {
        return liked;
    }

    public void setLiked(Integer liked) {
        this.liked = liked;
    }

    public Integer getLikedYou() {
        return likedYou;
    }

    public void setLikedYou(Integer likedYou) {
        this.likedYou = likedYou;
    }

    public Integer getBlocked() {
        return blocked;
    }

    public void setBlocked(Integer blocked) {
        this.blocked = blocked;
    }

    public Integer getContactStatus() {
        return contactStatus;
    }

    public void setContactStatus(Integer contactStatus) {
        this.contactStatus = contactStatus;
    }

    public Integer getFriendStatus() {
        return friendStatus;
    }

    public void setFriendStatus(Integer friendStatus) {
        this.friendStatus = friendStatus;
    }

    public Integer getFollowStatus() {
        return followStatus;
    }

    public void setFollowStatus(Integer followStatus) {
        this.followStatus = followStatus;
    }

    /**
     * Gson can use this constructor, so the 0 defaults above also hold after deserialization.
     */
    public UserModel() {

    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the index map used by UserModel(Parcel). Integers are turned into text
        // by concatenation, so 42 becomes "42" and null becomes "null". Strings are written as
        // they are, and a null one reads back as null.
        dest.writeStringArray(new String[]{"" + getUserId(), getFirstName(), getLastName(),
                getFullName(), getName(), getMsisdn(), getGender(),
                "" + getMaritalStatusId(), getDateOfBirth(), getImage(), getCountryCode(), getXmppDomain(),
                getXmppPort(), "" + getBlocked(), "" + getFollowStatus(), "" + getFriendStatus(), "" + getLiked(),
                "" + getLikedYou(), "" + getContactStatus(), "" + getNotificationStatus().intValue()});
    }

    /**
     * Android uses this to rebuild instances from a Parcel. newArray returns a real UserModel
     * array even though it is typed as Object[].
     */
    public static final Parcelable.Creator<UserModel> CREATOR =
            new Parcelable.Creator() {
                public UserModel createFromParcel(Parcel in) {
                    return new UserModel(in);
                }

                @Override
                public Object[] newArray(int size) {
                    return new UserModel[size];
                }
            };

    public Double getLongitude() {
        return longitude;
    }

    public Double getLatitude() {
        return latitude;
    }

    /**
     * The array length must equal the written count of 20, since readStringArray throws on a
     * length mismatch. Integer.parseInt throws NumberFormatException on the text "null", so the
     * status Integers need a value; the server Integers read "null" back as null. Longitude,
     * latitude and age are not parcelled, so they come back null.
     */
    public UserModel(Parcel in) {
        String[] data = new String[20];
        in.readStringArray(data);
        // Indexes follow writeToParcel: 0 userId through 12 xmppPort, then 13 blocked, 14 follow,
        // 15 friend, 16 liked, 17 likedYou, 18 contact and 19 notification status.
        setUserId(parseNullableInteger(data[0]));
        setFirstName(data[1]);
        setLastName(data[2]);
        setFullName(data[3]);
        setName(data[4]);
        setMsisdn(data[5]);
        setGender(data[6]);
        setMaritalStatusId(parseNullableInteger(data[7]));
        setDateOfBirth(data[8]);
        setImage(data[9]);
        setCountryCode(data[10]);
        setXmppDomain(data[11]);
        setXmppPort(data[12]);
        setBlocked(parseNullableInteger(data[13]));
        setFollowStatus(Integer.parseInt(data[14]));
        setFriendStatus(Integer.parseInt(data[15]));
        setLiked(parseNullableInteger(data[16]));
        setLikedYou(parseNullableInteger(data[17]));
        setContactStatus(Integer.parseInt(data[18]));
        setNotificationStatus(Integer.parseInt(data[19]));
    }

    private static Integer parseNullableInteger(String value) {
        // "null" gives null and "7" gives 7. Any other non-numeric text, such as an empty string,
        // makes Integer.valueOf throw a NumberFormatException.
        return "null".equals(value) ? null : Integer.valueOf(value);
    }

    public Integer getNotificationStatus() {
        return notificationStatus;
    }

    public void setNotificationStatus(Integer notificationStatus) {
        // Must not be set to null before writeToParcel, which calls intValue on it.
        this.notificationStatus = notificationStatus;
    }

}
