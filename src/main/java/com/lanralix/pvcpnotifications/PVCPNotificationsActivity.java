/*
 * Base activity that ties the screen lifecycle to the A4S SDK: it restarts push handling on create
 * when an earlier run requested it, and reports resume, pause and new intents to A4S.
 */
package com.lanralix.pvcpnotifications;

import android.content.Intent;

import com.ad4screen.sdk.A4S;
import com.lanralix.pvcpcomponents.PVCPActivity;
import com.lanralix.pvcpcomponents.PVCPConfigurationManager;
import com.lanralix.pvcpcore.PVCPString;

/**
 * Notification class for defining the activity controller
 */
abstract public class PVCPNotificationsActivity extends PVCPActivity {
    @Override
    protected void onCreate(android.os.Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStarted stores "1" under this key, so a non-empty value means push was started
        // before; override false still requires push to be enabled.
        if (!PVCPString.isEmpty(getSharedPreferences(PVCPConfigurationManager.PVCPEnvironmentKey, MODE_PRIVATE).getString(PVCPNotificationsManager.PVCPPushRequestedKey, "")))
            PVCPNotificationsManager.start(this, false);
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            // In finally so A4S is told of the resume even if super.onResume throws.
            A4S.get(this).startActivity(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        A4S.get(this).stopActivity(this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        A4S.get(this).setIntent(intent);
    }
}
