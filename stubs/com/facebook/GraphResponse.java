// Stand-in for Facebook's SDK GraphResponse: the JSON object a GraphRequest got, or its error.
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    private final JSONObject jsonObject;
    private final JSONObject error;

    GraphResponse(JSONObject jsonObject, JSONObject error) {
        this.jsonObject = jsonObject;
        this.error = error;
    }

    public JSONObject getJSONObject() {
        return jsonObject;
    }

    /**
     * The SDK's getError gives a FacebookRequestError, not raw JSON.
     */
    public JSONObject getError() {
        return error;
    }

    @Override
    public String toString() {
        return "{GraphResponse: " + (error != null ? "error " + error : jsonObject) + "}";
    }
}
