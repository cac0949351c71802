// Stand-in for Facebook's SDK GraphRequest: sends the request over HTTP to the Graph base URL
// that the system property facebook.graph gives, by default the stand-in server on this machine.
package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", new Bundle(), HttpMethod.GET,
                response -> callback.onCompleted(response.getJSONObject(), response));
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, final GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, "me/friends", new Bundle(), HttpMethod.GET, response -> callback.onCompleted(
                response.getJSONObject() == null ? null : response.getJSONObject().optJSONArray("data"), response));
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, new Bundle(), HttpMethod.GET, callback);
    }

    static String getGraphUrl() {
        return System.getProperty("facebook.graph", "http://127.0.0.1:8090");
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** Sends the parameters and the access token in the query; completes on the calling thread. */
    public void executeAsync() {
        // Runs synchronously, unlike the SDK's executeAsync, which runs the request in the
        // background and returns a GraphRequestAsyncTask.
        GraphResponse response;
        try {
            Uri.Builder url = Uri.parse(getGraphUrl()).buildUpon().appendEncodedPath(graphPath.replaceFirst("^/", ""));
            for (String key : parameters.keySet()) {
                url.appendQueryParameter(key, parameters.getString(key));
            }
            // A POST's parameters go in the query too, where the SDK sends them in the request
            // body.
            url.appendQueryParameter("access_token", accessToken.getToken());
            HttpURLConnection connection = (HttpURLConnection) new URL(url.build().toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            boolean failed = connection.getResponseCode() >= 400;
            try (InputStream body = failed ? connection.getErrorStream() : connection.getInputStream()) {
                JSONObject json = new JSONObject(new String(body.readAllBytes(), StandardCharsets.UTF_8));
                response = failed ? new GraphResponse(null, json.getJSONObject("error")) : new GraphResponse(json, null);
            }
        } catch (IOException | JSONException e) {
            response = new GraphResponse(null, new JSONObject(Map.of("message", e.toString())));
        }
        callback.onCompleted(response);
    }
}
