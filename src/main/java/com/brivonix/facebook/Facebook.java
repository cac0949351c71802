/*
 * A static bridge between a cocos2d-x Lua game and the Facebook Android SDK. It covers login,
 * profile lookup, friend lists, game request dialogs, feed posts, a signing key hash and tracking
 * of inbound share links. onActivityCreate must run first, because it fills the shared static
 * activity, context, CallbackManager and request dialog that most other methods rely on.
 * onActivityResult then forwards activity results into that CallbackManager so login and dialog
 * callbacks fire. Results go back to Lua through Functions.luaFunction with an integer callback
 * handle, as JSON text or status strings such as "failed", "0" or "1"; a call that lacks a
 * permission first logs in for it and continues from the login callback.
 */
package com.brivonix.facebook;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import bolts.AppLinks;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;
import com.brivonix.AppInfo;
import com.brivonix.Constants;
import com.brivonix.tools.Functions;
import com.brivonix.tools.HttpTools;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state is held in static fields, so every call shares one activity, one CallbackManager and
 * one request dialog, and a second onActivityCreate replaces them.
 */
public class Facebook {
    /**
     * Created in onActivityCreate and shared by the request dialog and every LoginManager
     * callback; it must exist before onActivityResult or any login runs.
     */
    private static CallbackManager callbackManager;
    private static AppActivity mainActivity;
    private static Context context;
    /**
     * Bound to the activity given to onActivityCreate, with its result callback registered once
     * there.
     */
    private static GameRequestDialog requestDialog;
    private static ShareDialog shareDialog;

    public static void onActivityCreate(Context context, AppActivity activity) {
        Facebook.context = context;
        Facebook.mainActivity = activity;

        // Must be created before the dialog below registers against it.
        callbackManager = CallbackManager.Factory.create();

        // Null when the activity was not opened through an app link, and in that case the share
        // tracking below is skipped.
        Uri targetUrl = AppLinks.getTargetUrlFromInboundIntent(context, mainActivity.getIntent());

        requestDialog = new GameRequestDialog(activity);
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                result.getRequestId();
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });

        // Share request track
        if (targetUrl != null) {
            // Copied into a final local so the anonymous Runnable can capture it.
            final String targetUrlStr = targetUrl.toString();

            // The HTTP call runs on its own thread because Android does not allow network access
            // on the main thread.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    Bundle params = new Bundle();

                    try {
                        JSONObject appinfo = new JSONObject(AppInfo.getInstance().initSysInfo());

                        String shareUri = mainActivity.getIntent().getDataString().split("\\?")[0];

                        params.putString("share_uri", shareUri);
                        params.putString("target_link", targetUrlStr);
                        params.putString("packagename", appinfo.getString("packagename"));
                        params.putString("deviceid", appinfo.getString("deviceid"));
                        params.putString("imei", appinfo.getString("imei"));

                        // The response must be JSON with an integer "code", or the parsing below
                        // throws into the catch.
                        String result = HttpTools.httpGet(Constants.getSlotsServer() + "/share_track", params, 10000);
                        JSONObject dict = new JSONObject(result);

                        // A code of 0 counts as success. Every outcome, including exceptions, is
                        // only logged and is never reported to Lua.
                        if (dict.getInt("code") == 0) {
                            Log.d("Video Poker", "track success");
                        } else {
                            Log.d("Video Poker", "track failed");
                        }
                    } catch (Exception e) {
                        Log.d("Video Poker", "track error" + e.toString());
                    }
                }
            });

            thread.start();
        }
    }

    /**
     * Without user_friends, this starts a login for that permission, and the login's success
     * callback calls this method again with the same arguments. With the permission, it shows the
     * dialog directly.
     */
    public static void showRequestDialog(final String title, final String message, final List<String> recipients) {
        if (!isPermissionGranted("user_friends")) {
            Log.d("Video Poker", "no user_friends permission");
            loginWithFriendsPermissionRequest(title, message, recipients);
        } else {
            GameRequestContent content = new GameRequestContent.Builder()
                    .setTitle(title)
                    .setMessage(message)
                    .setRecipients(recipients)
                    .build();

            // The outcome goes to the callback registered on requestDialog in onActivityCreate.
            requestDialog.show(content);
        }
    }

    /**
     * Must be called from the activity's onActivityResult, or the login and dialog callbacks
     * registered on callbackManager never run.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    // AppRequests

    public static void getGameFriendsList(final int picSize, final int callback) {
        // Sends Lua the app-using friends list with square pictures. A missing permission goes
        // through loginWithFriendsPermissionGame, which reports "failed" on cancel or error and
        // retries here on success.
        if (!isPermissionGranted("user_friends")) {
            Log.d("Video Poker", "no user_friends permission");
            loginWithFriendsPermissionGame(picSize, callback);
        } else {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken == null) {
                Functions.luaFunction(mainActivity, callback, "failed");
            } else {
                // The parsed array is ignored. Lua receives the whole response object (its "data"
                // list and anything else in it), or an empty "data" list when there is no object,
                // so the Lua side always gets parseable JSON.
                GraphRequest request = GraphRequest.newMyFriendsRequest(accessToken, new GraphRequest.GraphJSONArrayCallback() {
                    @Override
                    public void onCompleted(JSONArray array, GraphResponse response) {
                        JSONObject jo = response.getJSONObject();

                        if (jo != null) {
                            Functions.luaFunction(mainActivity, callback, jo.toString());
                        } else {
                            Functions.luaFunction(mainActivity, callback, "{\"data\": []}");
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Asks for square pictures plus the name, for example picSize 100 gives
                // "picture.width(100).height(100),name".
                parameters.putString("fields", "picture.width(" + Integer.toString(picSize) + ").height(" + Integer.toString(picSize) + "),name");

                request.setParameters(parameters);
                request.executeAsync();
            }
        }
    }

    /**
     * Works the same way as getGameFriendsList, but reads the /me/invitable_friends path through a
     * plain graph path request and uses loginWithFriendsPermissionInvitable when the permission is
     * missing.
     */
    public static void getInvitableFriendsList(final int picSize, final int callback) {
        if (!isPermissionGranted("user_friends")) {
            Log.d("Video Poker", "no user_friends permission");
            loginWithFriendsPermissionInvitable(picSize, callback);
        } else {
            final AccessToken accessToken = AccessToken.getCurrentAccessToken();

            if (accessToken == null) {
                Functions.luaFunction(mainActivity, callback, "failed");
            } else {
                // The response is passed on whole, or replaced by an empty "data" list, in the
                // same way as the friends request above.
                GraphRequest request = GraphRequest.newGraphPathRequest(accessToken, "/me/invitable_friends", new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        JSONObject jo = response.getJSONObject();

                        if (jo != null) {
                            Functions.luaFunction(mainActivity, callback, jo.toString());
                        } else {
                            Functions.luaFunction(mainActivity, callback, "{\"data\": []}");
                        }
                    }
                });

                Bundle parameters = new Bundle();
                // Builds the same square picture and name field list as getGameFriendsList.
                parameters.putString("fields", "picture.width(" + Integer.toString(picSize) + ").height(" + Integer.toString(picSize) + "),name");

                request.setParameters(parameters);
                request.executeAsync();
            }
        }
    }

    /**
     * The login has to start on the UI thread because LoginManager opens a login activity. The
     * callback is registered just before logging in so this login's result returns to
     * showRequestDialog.
     */
    private static void loginWithFriendsPermissionRequest(final String title, final String message,
                                                          final List<String> recipients) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancel and error report nothing, since the request dialog has no Lua callback
                // handle.
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Facebook.showRequestDialog(title, message, recipients);
                    }

                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onError(FacebookException exception) {

                    }
                });

                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }

    /**
     * Works like loginWithFriendsPermissionRequest, but success retries getGameFriendsList and
     * cancel or error sends "failed" to the Lua callback.
     */
    private static void loginWithFriendsPermissionGame(final int picSize, final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Facebook.getGameFriendsList(picSize, callback);
                    }

                    @Override
                    public void onCancel() {
                        Functions.luaFunction(mainActivity, callback, "failed");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Functions.luaFunction(mainActivity, callback, "failed");
                    }
                });

                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }

    /**
     * Works like loginWithFriendsPermissionGame, but success retries getInvitableFriendsList.
     */
    private static void loginWithFriendsPermissionInvitable(final int picSize, final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Facebook.getInvitableFriendsList(picSize, callback);
                    }

                    @Override
                    public void onCancel() {
                        Functions.luaFunction(mainActivity, callback, "failed");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Functions.luaFunction(mainActivity, callback, "failed");
                    }
                });

                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("user_friends"));
            }
        });
    }

    /**
     * Computes the SHA-1 digest of the app's signing certificate, Base64-encoded, in the form
     * Facebook uses for key hashes. It needs the context set by onActivityCreate and returns "" if
     * the package lookup or digest fails.
     */
    public static String facebookHash() {
        String keyHash = "";

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(),
                    PackageManager.GET_SIGNATURES
            );
            // Each signature is hashed and logged, but keyHash is overwritten each time, so with
            // several signatures only the last one is returned.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                // Base64.DEFAULT adds a trailing newline to the encoded string.
                keyHash = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                Log.d("Facebook KeyHash:", keyHash);
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }

        return keyHash;
    }

    /**
     * Runs getProfile on the UI thread. An exception there is only printed, and in that case the
     * Lua handler is never called.
     */
    public static void getCurrentData(final int handler) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    getProfile(handler);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Logs out first so the login always asks for public_profile and email from scratch. Success
     * fetches the profile and reports it to Lua, while cancel and error are only logged and the
     * callback is not called.
     */
    public static void login(final int callback) {
        Log.i("Video Poker", "Enter facebookLogin  " + mainActivity);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    LoginManager.getInstance().logOut();
                    LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            Log.i("Video Poker", "Facebook login success");
                            getProfile(callback);
                        }

                        @Override
                        public void onCancel() {
                            Log.i("Video Poker", "Facebook login cancel");
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Log.i("Video Poker", "Facebook login error");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Placed outside the try, so the login still starts even if registering the
                // callback threw.
                LoginManager.getInstance().logInWithReadPermissions(mainActivity, Arrays.asList("public_profile", "email"));
            }
        });
    }

    /**
     * Builds JSON from the cached Profile. With org.json, putting a null value removes the key, so
     * a missing name part is left out rather than written as null.
     */
    private static String getUserInfo(Profile profile) {
        JSONObject json = new JSONObject();

        try {
            json.put("id", profile.getId());
            json.put("name", profile.getName());
            json.put("firstName", profile.getFirstName());
            json.put("lastName", profile.getLastName());
            json.put("middleName", profile.getMiddleName());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * With no access token, Lua gets "{}". Otherwise the /me request fetches the listed fields
     * asynchronously and passes the object, or "{}" on failure, to the Lua callback.
     */
    private static void getProfile(final int callback) {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();

        if (accessToken == null) {
            Functions.luaFunction(mainActivity, callback, new JSONObject().toString());
        } else {
            GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                @Override
                public void onCompleted(JSONObject object, GraphResponse response) {
                    Log.i("Video Poker", response.toString());
                    // A failed request delivers no object; report an empty one instead
                    Functions.luaFunction(mainActivity, callback, object != null ? object.toString() : new JSONObject().toString());
                }
            });

            Bundle parameters = new Bundle();

            parameters.putString("fields", "id, name, first_name, last_name, email, gender, birthday");
            request.setParameters(parameters);
            request.executeAsync();
        }
    }

    /**
     * The width and height go straight to the SDK's picture URI.
     */
    public static String getProfilePicURI(int width, int height) {
        Profile profile = Profile.getCurrentProfile();
        // No profile before login or before it has loaded: there is no picture yet
        if (profile == null) {
            return "";
        }

        Uri uri = profile.getProfilePictureUri(width, height);

        // Returns the whole picture URI, whose query carries the size asked for.
        return uri.toString();
    }

    /**
     * Only checks that a token exists. Unlike isPermissionGranted, it does not check whether the
     * token has expired.
     */
    public static boolean isLogin() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    /**
     * True only for a token that is present, not expired, and lists the permission among its
     * granted ones.
     */
    private static boolean isPermissionGranted(String permission) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null &&
                !token.isExpired() &&
                token.getPermissions().contains(permission);
    }

    /**
     * All three login outcomes call share. share checks the permission again and answers "0" if it
     * is still missing, so the Lua callback is always answered.
     */
    private static void loginWithPublishPermission(final Bundle params, final int callback) {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        Log.i("Video Poker", "Facebook login with public_actions success");
                        share(params, callback);
                    }

                    @Override
                    public void onCancel() {
                        Log.i("Video Poker", "Facebook login with public_actions cancel");
                        share(params, callback);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        Log.i("Video Poker", "Facebook login with public_actions error");
                        share(params, callback);
                    }
                });

                LoginManager.getInstance().logInWithPublishPermissions(mainActivity, Arrays.asList("publish_actions"));
            }
        });
    }

    /**
     * Answers "0" when publish_actions is missing or the POST to /me/feed returns an error, and
     * "1" otherwise.
     */
    private static void share(final Bundle params, final int callback) {
        if (!isPermissionGranted("publish_actions")) {
            Functions.luaFunction(mainActivity, callback, "0");
        } else {
            Log.d("Video Poker", "call share");

            Log.d("Video Poker", params.toString());

            // Not null here, because isPermissionGranted above already required a token.
            AccessToken token = AccessToken.getCurrentAccessToken();
            Log.d("Video Poker", token.getPermissions().toString());

            GraphRequest request = new GraphRequest(token, "/me/feed", params, HttpMethod.POST, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    String resultCode;

                    Log.d("Video Poker", response.toString());

                    if (response.getError() != null) {
                        resultCode = "0";
                    } else {
                        resultCode = "1";
                    }

                    Functions.luaFunction(mainActivity, callback, resultCode);
                }
            });

            request.executeAsync();
        }
    }

    /**
     * Expects a JSON object with link, message, title, description, caption and picture. getString
     * throws on the first missing key or on invalid JSON, and the exception is swallowed, so only
     * the keys read before it are sent. For example, a missing "title" leaves only link and
     * message.
     */
    public static void post(String params, final int callback) {
        Log.d("Video Poker", "call post");

        Bundle send_params = new Bundle();

        try {
            JSONObject json = new JSONObject(params);
            send_params.putString("link", json.getString("link"));
            send_params.putString("message", json.getString("message"));
            send_params.putString("title", json.getString("title"));
            send_params.putString("description", json.getString("description"));
            send_params.putString("caption", json.getString("caption"));
            send_params.putString("picture", json.getString("picture"));
        } catch (Exception e){

        }

        // Without publish_actions, this logs in for it first and shares afterwards. With it, the
        // post is made at once.
        if (!isPermissionGranted("publish_actions")) {
            Log.d("Video Poker", "no permission");
            loginWithPublishPermission(send_params, callback);
        } else {
            Log.d("Video Poker", "post");
            share(send_params, callback);
        }
    }

    // Logout
    public static void logout(final int callback) {
        // Clears the SDK login state on the UI thread, so isLogin returns false afterwards.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
                Log.i("Video Poker", "Facebook Logout");
            }
        });
    }

}
