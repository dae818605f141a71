/*
 * React Native module registered as "PVCPVimeoPlayerManager" whose playFullScreen opens
 * PVCPVimeoPlayerActivity over the current activity, passing the id in the "vimeoID" extra the
 * activity reads.
 */
package com.lanralix.pvcpcomponents;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PVCPVimeoPlayerManager extends ReactContextBaseJavaModule
{
    private static final int VIMEO_PLAYER_ACTIVITY = 1234;

    public PVCPVimeoPlayerManager(ReactApplicationContext reactContext)
    {
        super(reactContext);
    }

    @Override
    public String getName()
    {
        return "PVCPVimeoPlayerManager";
    }

    @ReactMethod
    public void playFullScreen(String vimeoId)
    {
        Activity playerActivity = this.getCurrentActivity();
        // Without an activity in the foreground (app in the background, restarting) nothing is played.
        if (playerActivity == null)
        {
            return;
        }
        Intent playerIntent = new Intent(playerActivity, PVCPVimeoPlayerActivity.class);
        // The key must match the "vimeoID" read in PVCPVimeoPlayerActivity.onCreate; a null or
        // empty id makes the player close at once.
        playerIntent.putExtra("vimeoID", vimeoId);

        playerActivity.startActivityForResult(playerIntent, PVCPVimeoPlayerManager.VIMEO_PLAYER_ACTIVITY);
    }
}
