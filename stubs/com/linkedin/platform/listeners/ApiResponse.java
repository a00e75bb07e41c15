// Stand-in for the LinkedIn SDK's API response (its obfuscated name): the sign-in service is not rebuilt.
package com.linkedin.platform.a;

import org.json.JSONObject;

public class b {

    private final JSONObject data;

    public b(JSONObject data) {
        this.data = data;
    }

    /** The response body. */
    public JSONObject hH() {
        return data;
    }
}
