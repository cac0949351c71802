/*
 * Hosts the game and connects the Facebook helper: it is set up once the engine's onCreate has
 * run, and every activity result reaches it after the base class has handled it.
 */
package org.cocos2dx.lua;

import android.content.Intent;
import android.os.Bundle;

import com.brivonix.facebook.Facebook;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's activity, the app's start. Facebook's login and dialog callbacks fire only through
 * the results it hands on.
 */
public class AppActivity extends Cocos2dxActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Facebook.onActivityCreate(this, this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Facebook.onActivityResult(requestCode, resultCode, data);
    }
}
