/*
 * Builds a JSON string of the app's package name, the ANDROID_ID secure setting and the IMEI. The
 * one instance is made at class load and returned by getInstance, and initSysInfo takes its
 * context from Cocos2dxActivity.getContext on each call.
 */
package com.brivonix;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class AppInfo {
    private static final AppInfo instance = new AppInfo();

    public static AppInfo getInstance() {
        return instance;
    }

    /** The app's packagename, deviceid and imei as JSON; one the device does not give is empty. */
    public String initSysInfo() throws JSONException {
        Context context = Cocos2dxActivity.getContext();
        JSONObject info = new JSONObject();
        info.put("packagename", context.getPackageName());
        info.put("deviceid", orEmpty(Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)));
        info.put("imei", orEmpty(getImei(context)));
        return info.toString();
    }

    @SuppressWarnings("deprecation")
    private static String getImei(Context context) {
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (SecurityException e) {
            // Since Android 10 no ordinary app is given the IMEI.
            return null;
        }
    }

    /**
     * Needed because JSONObject.put with a null value removes the key, so a missing identifier
     * would vanish instead of reading as empty.
     */
    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }
}
