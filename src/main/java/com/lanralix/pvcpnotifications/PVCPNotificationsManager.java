/*
 * Exposes A4S push setup to React Native JavaScript and to native activities. start(Activity,
 * boolean) enables tracking and opt-ins once per process, guarded by a static flag, and leaves
 * push and in-app display locked. applicationInitialized later unlocks them, and the setClient
 * methods send device info only after start. The started state is also written to shared
 * preferences so PVCPNotificationsActivity can restart push on later launches.
 */
package com.lanralix.pvcpnotifications;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.OptinType;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.lanralix.pvcpcomponents.PVCPConfigurationManager;

/**
 * Notification class for defining the notification manager
 */
public class PVCPNotificationsManager extends ReactContextBaseJavaModule {
    /**
     * Preference key read by PVCPNotificationsActivity.onCreate; its value becomes "1" once
     * started.
     */
    public static String PVCPPushRequestedKey = "pvcppushrequested";
    /**
     * Static, so one start covers every module instance; nothing shown here resets it within the
     * process.
     */
    private static Boolean __started = false;
    private ReactApplicationContext reactContext = null;

    /**
     * contruct manager
     * @param reactContext com.facebook.react.bridge.ReactApplicationContext
     */
    public PVCPNotificationsManager(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }

    /**
     * tests whether manager is started
     * @return java.lang.Boolean
     */
    private static Boolean isStarted() {
        return __started;
    }

    /**
     * marks the manager as started and stores the push request
     * @param activity Activity
     */
    private static void setStarted(Activity activity) {
        __started = true;
        // The flag persists across launches, so the next onCreate calls start with override false.
        activity.getSharedPreferences(PVCPConfigurationManager.PVCPEnvironmentKey, Context.MODE_PRIVATE).edit().putString(PVCPNotificationsManager.PVCPPushRequestedKey, "1").apply();
    }

    /**
     * initializes the manager
     * @param activity Activity
     * @param override boolean
     */
    public static void start(final Activity activity, boolean override) {
        // Starts at most once and only when push is capable; override true skips the isPushEnabled
        // check, e.g. start() from JavaScript passes true while onCreate passes false.
        if (activity != null && !isStarted() && PVCPConfigurationManager.isPushCapable() &&
                (override || PVCPConfigurationManager.isPushEnabled())) {
            PVCPNotificationsManager.setStarted(activity);
            A4S.enableTracking(activity);
            A4S a4s = A4S.get(activity);
            // Kept locked until applicationInitialized unlocks both, so nothing is displayed
            // before the app signals it is ready.
            a4s.setPushNotificationLocked(true);
            a4s.setInAppDisplayLocked(true);
            a4s.setOptinData(activity, OptinType.YES);
            a4s.setOptinGeoloc(activity, OptinType.YES);
            a4s.setPushEnabled(true);
            // The device id is only logged, not stored.
            a4s.getA4SId(new A4S.Callback<String>() {
                @Override
                public void onError(int errorCode, String errorMessage) {
                    Log.e("getA4SId", "ERROR[" + errorCode + "] : " + errorMessage);
                }

                @Override
                public void onResult(String id) {
                    Log.d("getA4SId", "DEVICE ID: " + id);
                }
            });
        }
    }

    /**
     * whenever application is initialized, enable display in applications
     */
    @ReactMethod
    public void applicationInitialized() {
        // With no current activity the call does nothing.
        final Activity act = this.getCurrentActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked when the task runs on the UI thread, so an unlock requested before
                    // start has no effect.
                    if (act != null && PVCPNotificationsManager.isStarted() && PVCPConfigurationManager.isPushCapable()) {
                        A4S a4s = A4S.get(act);
                        a4s.setPushNotificationLocked(false);
                        a4s.setInAppDisplayLocked(false);
                    }
                }
            });
        }
    }

    /**
     * sets client geolocation following terminal localisation
     * @param strClientGeolocation
     */
    @ReactMethod
    public void setClientGeolocation(String strClientGeolocation) {
        // Ignored before start, and any exception from A4S is swallowed, so the JavaScript caller
        // never sees an error.
        if (isStarted() && PVCPConfigurationManager.isPushCapable()) {
            try {
                Bundle deviceInfo = new Bundle();
                deviceInfo.putString("ClientGeolocation", strClientGeolocation);
                A4S a4s = A4S.get(reactContext);
                a4s.updateDeviceInfo(deviceInfo);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * sets client id following authentification
     * @param strClientId
     */
    @ReactMethod
    public void setClientId(String strClientId) {
        // Sent under the device info key ClientID with the same guards as setClientGeolocation.
        if (isStarted() && PVCPConfigurationManager.isPushCapable()) {
            try {
                Bundle deviceInfo = new Bundle();
                deviceInfo.putString("ClientID", strClientId);
                A4S a4s = A4S.get(reactContext);
                a4s.updateDeviceInfo(deviceInfo);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * sets client language following terminal localisation
     * @param strClientLanguage
     */
    @ReactMethod
    public void setClientLanguage(String strClientLanguage) {
        // Sent under ClientLanguage with the same guards as setClientGeolocation.
        if (isStarted() && PVCPConfigurationManager.isPushCapable()) {
            try {
                Bundle deviceInfo = new Bundle();
                deviceInfo.putString("ClientLanguage", strClientLanguage);
                A4S a4s = A4S.get(reactContext);
                a4s.updateDeviceInfo(deviceInfo);
            } catch (Exception ex) {
            }
        }
    }

    /**
     * initializes the manager
     */
    @ReactMethod
    public void start() {
        final Activity act = this.getCurrentActivity();
        if (act != null) {
            act.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Override true bypasses the push-enabled setting, but push capability is
                    // still required.
                    PVCPNotificationsManager.start(act, true);
                }
            });
        }
    }

    /**
     * returns the module name
     */
    @Override
    public String getName() {
        // Name under which JavaScript finds this module.
        return "PVCPNotificationsManager";
    }
}
