// Stand-in for the LinkedIn SDK's AuthListener: the sign-in service is not rebuilt.
package com.linkedin.platform.listeners;

import com.linkedin.platform.errors.LIAuthError;

public interface AuthListener {
    /** Signed in. */
    void onAuthSuccess();

    void onAuthError(LIAuthError error);
}
