// Stand-in for Facebook's SDK LoginManager. The sign-in screen is not written: whoever plays the
// user answers the intent that a login starts for a result (its extra "permissions" lists those
// asked for). RESULT_OK carries access_token, user_id, first_name, middle_name, last_name, name,
// the granted "permissions" and expires_in (seconds); RESULT_CANCELED cancels; any other code is
// an error.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.Profile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;

public class LoginManager {
    public static final int REQUEST_CODE = 64206;

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.register(REQUEST_CODE, callback, data -> {
            AccessToken.setCurrentAccessToken(new AccessToken(data.getStringExtra("access_token"),
                    new HashSet<>(data.getStringArrayListExtra("permissions")),
                    new Date(System.currentTimeMillis() + 1000 * data.getLongExtra("expires_in", 0))));
            Profile.setCurrentProfile(new Profile(data.getStringExtra("user_id"), data.getStringExtra("first_name"),
                    data.getStringExtra("middle_name"), data.getStringExtra("last_name"), data.getStringExtra("name")));
            return new LoginResult();
        });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(activity, permissions);
    }

    /**
     * Both login kinds land here unchecked; the SDK throws a FacebookException when a publish
     * permission reaches a read login or the reverse.
     */
    private void logIn(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent("com.facebook.LOGIN").putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }
}
