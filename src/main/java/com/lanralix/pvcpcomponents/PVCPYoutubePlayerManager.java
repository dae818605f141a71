/*
 * React Native module registered as "PVCPYoutubePlayerManager" whose playFullScreen opens
 * PVCPYoutubePlayerActivity over the current activity, passing the API key and the video id as
 * extras.
 */
package com.lanralix.pvcpcomponents;

import android.app.Activity;
import android.content.Intent;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class PVCPYoutubePlayerManager extends ReactContextBaseJavaModule
{
    private static final int YOUTUBE_PLAYER_ACTIVITY = 9876;

    public PVCPYoutubePlayerManager(ReactApplicationContext reactContext)
    {
        super(reactContext);
    }

    @Override
    public String getName()
    {
        return "PVCPYoutubePlayerManager";
    }

    @ReactMethod
    public void playFullScreen(String youtubeId, String apiKey)
    {
        Activity playerActivity = this.getCurrentActivity();
        // Without an activity in the foreground (app in the background, restarting) nothing is played.
        if (playerActivity == null)
        {
            return;
        }
        Intent playerIntent = new Intent(playerActivity, PVCPYoutubePlayerActivity.class);
        // The key names must match those read in PVCPYoutubePlayerActivity: "apiToken" initializes
        // the player, and "youtubeID" is loaded once initialization succeeds.
        playerIntent.putExtra("apiToken", apiKey);
        playerIntent.putExtra("youtubeID", youtubeId);

        playerActivity.startActivityForResult(playerIntent, PVCPYoutubePlayerManager.YOUTUBE_PLAYER_ACTIVITY);
    }
}
