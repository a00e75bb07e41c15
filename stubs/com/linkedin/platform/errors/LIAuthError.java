// Stand-in for the LinkedIn SDK's auth error (its obfuscated name): the sign-in service is not rebuilt.
package com.linkedin.platform.errors;

public class b extends Exception {

    public b(String message) {
        super(message);
    }
}
