// Stand-in for cocos2d-x's bridge into the Lua VM, which is not rebuilt here: it logs (tag "Lua")
// what each Lua function would get, so that a run can read it.
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i("Lua", luaFunctionId + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i("Lua", luaFunctionId + " released");
        return 0;
    }
}
