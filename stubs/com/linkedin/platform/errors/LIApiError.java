// Stand-in for the LinkedIn SDK's LIApiError: the sign-in service is not rebuilt.
package com.linkedin.platform.errors;

public class LIApiError extends Exception {

    public LIApiError(String message) {
        super(message);
    }
}
