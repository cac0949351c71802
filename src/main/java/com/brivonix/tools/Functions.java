/*
 * Returns a string result to a Lua callback by queuing, on the engine's GL thread, one call of it
 * followed by its release, so callers on other threads never enter Lua themselves.
 */
package com.brivonix.tools;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class Functions {
    /** Calls the Lua function callback with value on the engine's GL thread, then releases it. */
    public static void luaFunction(Cocos2dxActivity activity, final int callback, final String value) {
        activity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, value);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
            }
        });
    }
}
