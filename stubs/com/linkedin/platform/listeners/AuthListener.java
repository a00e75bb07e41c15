// Stand-in for the LinkedIn SDK's auth listener (its obfuscated name): the sign-in service is not rebuilt.
package com.linkedin.platform.a;

public interface c {
    /** Signed in. */
    void gZ();

    void a(com.linkedin.platform.errors.b error);
}
