// Stand-in for the LinkedIn SDK's LIAuthError: the sign-in service is not rebuilt.
package com.linkedin.platform.errors;

public class LIAuthError extends Exception {

    public LIAuthError(String message) {
        super(message);
    }
}
