// Stand-in for Facebook's SDK CallbackManager: routes each activity result, by request code, to
// what LoginManager and GameRequestDialog registered on it.
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.ObjIntConsumer;

public class CallbackManager {
    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private final Map<Integer, ObjIntConsumer<Intent>> callbacks = new HashMap<>();

    /**
     * RESULT_OK reaches onSuccess with what success makes of the answer, RESULT_CANCELED onCancel,
     * any other code onError. A later registration for a request code replaces the earlier one.
     */
    public <RESULT> void register(int requestCode, FacebookCallback<RESULT> callback, Function<Intent, RESULT> success) {
        callbacks.put(requestCode, (data, resultCode) -> {
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(success.apply(data));
            } else if (resultCode == Activity.RESULT_CANCELED) {
                callback.onCancel();
            } else {
                callback.onError(new FacebookException("result code " + resultCode));
            }
        });
    }

    /** Returns whether a callback was registered for the request code. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        ObjIntConsumer<Intent> callback = callbacks.get(requestCode);
        if (callback != null) {
            callback.accept(data, resultCode);
        }
        return callback != null;
    }
}
