// Stand-in for the Facebook SDK's GraphRequest: the Graph service is not rebuilt; a read of the signed-in user's node is answered from the current Profile.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final HttpMethod httpMethod;
    private final Callback callback;
    private Bundle parameters;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? parameters : new Bundle();
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, HttpMethod.GET, new Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (callback != null) {
                    callback.onCompleted(response.getJSONObject(), response);
                }
            }
        });
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** The answer comes later on the main thread. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                if (callback != null) {
                    callback.onCompleted(response);
                }
            }
        });
    }

    /** Serves GET of "me" or the token's user id with the asked "fields" (default id,name). */
    private GraphResponse execute() {
        Profile profile = Profile.getCurrentProfile();
        // The token must be the very object set as current, and a Profile must exist. Otherwise
        // the answer is an error with a null object, where the SDK would send the token to the
        // server.
        if (accessToken == null || accessToken != AccessToken.getCurrentAccessToken() || profile == null) {
            return new GraphResponse(null, new FacebookException("Invalid OAuth access token."));
        }
        String node = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
        if (httpMethod != HttpMethod.GET || !(node.equals("me") || node.equals(accessToken.getUserId()))) {
            return new GraphResponse(null, new FacebookException("Unsupported request: " + httpMethod + " " + graphPath));
        }
        try {
            JSONObject user = new JSONObject()
                    .put("id", accessToken.getUserId())
                    .put("first_name", profile.getFirstName())
                    .put("middle_name", profile.getMiddleName())
                    .put("last_name", profile.getLastName())
                    .put("name", profile.getName())
                    .put("picture", new JSONObject().put("data", new JSONObject()
                            .put("url", profile.getProfilePictureUri(0, 0).toString())));
            JSONObject answer = new JSONObject();
            for (String field : parameters.getString("fields", "id,name").split(",")) {
                // Only the name before a dot or parenthesis counts, so "picture.type(large)"
                // returns the whole picture object with its modifier ignored, unlike the Graph
                // API.
                String name = field.trim().split("[.(]", 2)[0];
                if (user.has(name)) {
                    answer.put(name, user.get(name));
                }
            }
            return new GraphResponse(answer, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookException(e.getMessage()));
        }
    }
}
