// Stand-in for the LinkedIn SDK's ApiResponse: the sign-in service is not rebuilt.
package com.linkedin.platform.listeners;

import org.json.JSONObject;

public class ApiResponse {

    private final JSONObject data;

    public ApiResponse(JSONObject data) {
        this.data = data;
    }

    /** The response body. */
    public JSONObject getResponseDataAsJson() {
        return data;
    }
}
