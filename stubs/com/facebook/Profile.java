// Stand-in for the Facebook SDK's Profile: the sign-in service is not rebuilt; there is no current profile unless a login or a test sets one.
package com.facebook;

import android.net.Uri;

public final class Profile {

    private static Profile current;

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri pictureUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri pictureUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.pictureUri = pictureUri;
    }

    public static synchronized Profile getCurrentProfile() {
        return current;
    }

    public static synchronized void setCurrentProfile(Profile profile) {
        current = profile;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        return name;
    }

    /** The profile's one picture, whatever the size asked; Uri.EMPTY when it has none. */
    public Uri getProfilePictureUri(int width, int height) {
        // The SDK builds this address from the profile's id and the asked size; here it is the
        // constructor's sixth argument, which in the SDK is the profile's link.
        return pictureUri != null ? pictureUri : Uri.EMPTY;
    }
}
