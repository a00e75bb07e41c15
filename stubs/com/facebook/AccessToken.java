// Stand-in for the Facebook SDK's AccessToken: the sign-in service is not rebuilt; there is no current token unless a login or a test sets one.
package com.facebook;

public final class AccessToken {

    private static AccessToken current;

    private final String token;
    private final String userId;

    /**
     * The SDK's constructor also takes application id, permissions and dates.
     */
    public AccessToken(String token, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return current;
    }

    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public String getUserId() {
        return userId;
    }
}
