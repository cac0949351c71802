/*
 * Exercises the Facebook helper's Lua-facing jobs under Robolectric, checking what reaches Lua,
 * what the login and request screens are asked for, and what the local HTTP server receives. start
 * gives the server one account under token1, points the slots and Graph base URLs at it, clears
 * any sign-in and launches AppActivity. Tests then call Facebook directly, play the user with
 * answer, and read results with lua and appLog.
 */
package com.brivonix.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.facebook.login.LoginManager;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.cocos2dx.lua.AppActivity;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.StandInServer;

/** Each job as the game's Lua scripts call it, from AppActivity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    /**
     * The server writes posts into this same object, so a test reads them back here.
     */
    private JSONObject accounts;
    private StandInServer server;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // Only token1 is known, so any other token makes each Graph call fail with status 400.
        accounts = new JSONObject("{'token1': {"
                + "'me': {'id': '7', 'name': 'Ann Lee', 'first_name': 'Ann', 'last_name': 'Lee', 'email': 'ann@example.com', 'locale': 'en'},"
                + "'me/friends': {'data': [{'id': '8', 'name': 'Bob', 'picture': 'bob.png'}]},"
                + "'me/invitable_friends': {'data': [{'id': '9', 'name': 'Cy', 'picture': 'cy.png'}]}}}");
        server = new StandInServer(0, accounts);
        // Set before launch, because both base URLs are read each time a request is built.
        System.setProperty("slots.server", server.url());
        System.setProperty("facebook.graph", server.url());
        // The token and profile are static, so an earlier test's sign-in would otherwise carry
        // over.
        LoginManager.getInstance().logOut();
        launch(new Intent(Intent.ACTION_MAIN));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void launch(Intent intent) {
        // setup runs create, start and resume, so AppActivity.onCreate has seen the intent before
        // this returns.
        activity = Robolectric.buildActivity(AppActivity.class, intent).setup().get();
    }

    /** Plays the user on the screen the app opened last; returns what the app asked it. */
    private Intent answer(int resultCode, Intent data) {
        // The oldest unanswered start for a result; with none, .intent throws
        // NullPointerException.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, resultCode, data);
        return request;
    }

    /**
     * expiresIn is in seconds, so -1 makes a token already expired when LoginManager builds it.
     */
    private static Intent granted(long expiresIn, String token, String... permissions) {
        return new Intent().putExtra("access_token", token).putExtra("user_id", "7").putExtra("name", "Ann Lee")
                .putExtra("first_name", "Ann").putExtra("last_name", "Lee").putExtra("expires_in", expiresIn)
                .putStringArrayListExtra("permissions", new ArrayList<>(Arrays.asList(permissions)));
    }

    /**
     * Uses Lua callback 0 and leaves two Lua lines, so later tests read from index 2.
     */
    private void logIn(String... permissions) {
        Facebook.login(0);
        answer(Activity.RESULT_OK, granted(3600, "token1", permissions));
    }

    private static List<String> lua() {
        return ShadowLog.getLogsForTag("Lua").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static List<String> appLog() throws InterruptedException {
        // Polls up to about ten seconds, 100 tries of 100 ms, as the line is written
        // asynchronously; it stops at the first line.
        for (int i = 0; i < 100 && ShadowLog.getLogsForTag("Video Poker").isEmpty(); i++) {
            Thread.sleep(100);
        }
        return ShadowLog.getLogsForTag("Video Poker").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    private static Intent appLink() {
        Bundle appLinkData = new Bundle();
        // target_url must reach the server as target_link, and the intent's URI minus its query as
        // share_uri.
        appLinkData.putString("target_url", "https://play.example.com/table?bonus=5");
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://share.example.com/s/42?ref=fb"))
                .putExtra("al_applink_data", appLinkData);
    }

    @Test
    public void startWithoutAppLinkSendsNoTrack() throws Exception {
        // Half a second gives an unwanted track request time to arrive.
        Thread.sleep(500);
        assertTrue(server.shareTracks.isEmpty());
        assertFalse(Facebook.isLogin());
    }

    @Test
    public void startFromAppLinkTracksTheShare() throws Exception {
        launch(appLink());
        // The server answers code 0 here, as target_link and packagename are both sent.
        assertEquals(List.of("track success"), appLog());
        Map<String, String> track = server.shareTracks.get(0);
        assertEquals("https://share.example.com/s/42", track.get("share_uri"));
        assertEquals("https://play.example.com/table?bonus=5", track.get("target_link"));
        assertEquals("com.brivonix.videopoker", track.get("packagename"));
        assertTrue(track.containsKey("deviceid") && track.containsKey("imei"));
    }

    @Test
    public void shareTrackGoesWithoutImeiWhenThePhoneDeniesIt() throws Exception {
        // Robolectric's getDeviceId then throws SecurityException, which getImei turns into null
        // and initSysInfo into an empty string.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        launch(appLink());
        assertEquals(List.of("track success"), appLog());
        assertEquals("", server.shareTracks.get(0).get("imei"));
    }

    @Test
    public void shareTrackLogsAnErrorWhenTheServerFails() throws Exception {
        // The server handles any path but share_track as a Graph call and, with no known token,
        // answers 400.
        System.setProperty("slots.server", server.url() + "/nowhere");
        launch(appLink());
        assertTrue(appLog().get(0).startsWith("track error"));
    }

    @Test
    public void loginAsksForProfileAndEmailThenGivesLuaTheRequestedFields() throws Exception {
        Facebook.login(1);
        Intent screen = answer(Activity.RESULT_OK, granted(3600, "token1", "public_profile", "email"));
        assertEquals(List.of("public_profile", "email"), screen.getStringArrayListExtra("permissions"));
        JSONObject me = new JSONObject(lua().get(0).substring("1 <- ".length()));
        assertEquals("ann@example.com", me.getString("email"));
        // locale is stored but must be absent, so the request has to name its fields, which the
        // server filters to.
        assertFalse(me.has("locale"));
        assertEquals("1 released", lua().get(1));
    }

    @Test
    public void currentDataIsEmptyWithoutTokenAndEmptyOnGraphError() {
        Facebook.getCurrentData(2);
        Facebook.login(0);
        answer(Activity.RESULT_OK, granted(3600, "unknown"));
        // Callback 2 gets {} at once without a token; the unknown token's Graph 400 also gives
        // callback 0 {}.
        assertEquals(List.of("2 <- {}", "2 released", "0 <- {}", "0 released"), lua());
    }

    @Test
    public void currentDataAndLogout() throws Exception {
        logIn("public_profile");
        assertTrue(Facebook.isLogin());
        Facebook.getCurrentData(2);
        assertEquals("Ann", new JSONObject(lua().get(2).substring("2 <- ".length())).getString("first_name"));
        Facebook.logout(3);
        assertFalse(Facebook.isLogin());
    }

    @Test
    public void profilePictureUriCarriesTheSizeAskedFor() {
        assertEquals("", Facebook.getProfilePicURI(100, 80));
        logIn("public_profile");
        // Built on the Graph base from user id 7, width before height.
        assertEquals(server.url() + "/7/picture?width=100&height=80", Facebook.getProfilePicURI(100, 80));
        assertEquals(server.url() + "/7/picture?width=50&height=50", Facebook.getProfilePicURI(50, 50));
    }

    @Test
    public void facebookHashIsTheBase64Sha1OfTheSignature() throws Exception {
        byte[] certificate = {1, 2, 3};
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        String sha1 = java.util.Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        // java.util's encoder adds no line break, so facebookHash must end its text with one.
        assertEquals(sha1 + "\n", Facebook.facebookHash());
    }

    @Test
    public void friendsListLogsInForUserFriendsFirst() {
        Facebook.getGameFriendsList(50, 4);
        Intent screen = answer(Activity.RESULT_OK, granted(3600, "token1", "user_friends"));
        assertEquals(List.of("user_friends"), screen.getStringArrayListExtra("permissions"));
        // Bob's id is missing: only the named fields picture and name come back.
        assertEquals(List.of("4 <- {\"data\":[{\"picture\":\"bob.png\",\"name\":\"Bob\"}]}", "4 released"), lua());
    }

    @Test
    public void friendsListFailsOnCancelErrorOrExpiredToken() {
        Facebook.getGameFriendsList(50, 4);
        answer(Activity.RESULT_CANCELED, null);
        Facebook.getInvitableFriendsList(50, 5);
        // RESULT_FIRST_USER is neither OK nor cancel, so login reports an error and callback 5
        // fails too.
        answer(Activity.RESULT_FIRST_USER, null);
        Facebook.getInvitableFriendsList(50, 6);
        // The expired token makes the helper open login again; the next line cancels that second
        // screen.
        answer(Activity.RESULT_OK, granted(-1, "token1", "user_friends"));
        assertEquals(List.of("user_friends"), answer(Activity.RESULT_CANCELED, null).getStringArrayListExtra("permissions"));
        assertEquals(List.of("4 <- failed", "4 released", "5 <- failed", "5 released", "6 <- failed", "6 released"), lua());
    }

    @Test
    public void invitableFriendsListWithUserFriendsAsksGraphAtOnce() {
        logIn("user_friends");
        // user_friends is already granted, so no screen opens and the answer follows logIn's two
        // lines.
        Facebook.getInvitableFriendsList(50, 5);
        assertEquals("5 <- {\"data\":[{\"picture\":\"cy.png\",\"name\":\"Cy\"}]}", lua().get(2));
        Facebook.login(0);
        answer(Activity.RESULT_OK, granted(3600, "unknown", "user_friends"));
        Facebook.getInvitableFriendsList(50, 6);
        // A Graph error still gives an empty data array; index 6 follows two lines each from
        // logIn, callback 5 and login 0.
        assertEquals("6 <- {\"data\": []}", lua().get(6));
    }

    @Test
    public void requestDialogOpensAfterLoginForUserFriends() {
        Facebook.showRequestDialog("Play", "Join me", List.of("8", "9"));
        answer(Activity.RESULT_OK, granted(3600, "token1", "user_friends"));
        // The second screen is the request dialog, opened only once login granted user_friends.
        Intent screen = answer(Activity.RESULT_OK, new Intent().putExtra("request_id", "r1"));
        assertEquals("Play", screen.getStringExtra("title"));
        assertEquals("Join me", screen.getStringExtra("message"));
        assertEquals(List.of("8", "9"), screen.getStringArrayListExtra("recipients"));
    }

    @Test
    public void postLogsInForPublishActionsThenPostsToTheFeed() throws Exception {
        Facebook.post("{'link': 'l', 'message': 'm', 'title': 't', 'description': 'd', 'caption': 'c', 'picture': 'p'}", 7);
        Intent screen = answer(Activity.RESULT_OK, granted(3600, "token1", "publish_actions"));
        assertEquals(List.of("publish_actions"), screen.getStringArrayListExtra("permissions"));
        assertEquals(List.of("7 <- 1", "7 released"), lua());
        JSONObject posted = accounts.getJSONObject("token1").getJSONObject("me/feed").getJSONArray("data").getJSONObject(0);
        // Exactly six: the server removes access_token before storing the parameters.
        assertEquals(6, posted.length());
        for (String key : List.of("link", "message", "title", "description", "caption", "picture")) {
            assertEquals(key.substring(0, 1), posted.getString(key));
        }
    }

    @Test
    public void postGivesZeroWhenPublishActionsStaysMissingOrGraphFails() {
        Facebook.post("{}", 7);
        answer(Activity.RESULT_CANCELED, null);
        Facebook.post("{}", 8);
        // The unknown token makes the feed post fail, which also gives 0.
        answer(Activity.RESULT_OK, granted(3600, "unknown", "publish_actions"));
        assertEquals(List.of("7 <- 0", "7 released", "8 <- 0", "8 released"), lua());
    }
}
