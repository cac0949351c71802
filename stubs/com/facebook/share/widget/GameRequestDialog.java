// Stand-in for Facebook's SDK GameRequestDialog. The request screen is not written: whoever plays
// the user answers the intent that show starts for a result (extras title, message and
// recipients), with RESULT_OK and the extra request_id, RESULT_CANCELED, or any other code for an
// error.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;

public class GameRequestDialog {
    public static final int REQUEST_CODE = 64213;

    /**
     * Carries only the request id; the SDK's Result also gives the request's recipients.
     */
    public static class Result {
        private final String requestId;

        Result(String requestId) {
            this.requestId = requestId;
        }

        public String getRequestId() {
            return requestId;
        }
    }

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> new Result(data.getStringExtra("request_id")));
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent("com.facebook.GAME_REQUEST")
                .putExtra("title", content.getTitle())
                .putExtra("message", content.getMessage())
                .putStringArrayListExtra("recipients", new ArrayList<>(content.getRecipients()));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
