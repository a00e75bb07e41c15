// Stand-in for the Facebook SDK's FacebookException: the sign-in service is not rebuilt.
package com.facebook;

public class FacebookException extends RuntimeException {

    /**
     * Only the message constructor here, unlike the SDK.
     */
    public FacebookException(String message) {
        super(message);
    }
}
