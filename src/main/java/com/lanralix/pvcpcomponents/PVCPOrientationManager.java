/*
 * React Native module that tracks and controls screen orientation. PVCPActivity broadcasts each
 * configuration change. The receiver built in the constructor is registered on host resume and
 * unregistered on pause; it updates the static current orientation and emits an event to
 * JavaScript when that orientation changes. Static lock methods record the allowed orientation in
 * shared static state and set the activity's requested orientation; the React methods call them
 * with the current activity. Two synchronous methods report the allowed and current orientation as
 * "portrait", "landscape" or "all".
 */
package com.lanralix.pvcpcomponents;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

/**
 * PVCPOrientationManager
 *
 * @package pvcpcomponents
 */
public class PVCPOrientationManager extends ReactContextBaseJavaModule implements LifecycleEventListener {

    /**
     * Serves both as the broadcast action sent by PVCPActivity and as the JavaScript event name.
     */
    public static String ORIENTATION_DIDCHANGE_EVENT = "PVCPOrientationChanged";

    /**
     * Finer than what allowedOrientations exports, which folds the portrait and landscape variants
     * into "portrait" or "landscape".
     */
    private enum ORIENTATIONS {
        ALL,
        LANDSCAPE,
        LANDSCAPE_LEFT,
        LANDSCAPE_RIGHT,
        PORTRAIT,
        PORTRAIT_USIDEDOWN
    }

    /**
     * Static, so the state is shared across module instances and with PVCPActivity.onStart; it
     * starts as portrait, matching the lock applied there.
     */
    private static ORIENTATIONS __allowedOrientations = ORIENTATIONS.PORTRAIT;
    private static int __currentOrientation = Configuration.ORIENTATION_PORTRAIT;

    private BroadcastReceiver receiver = null;

    /**
     * Contructor of the service
     *
     * @param {ReactApplicationContext} ctx
     */
    public PVCPOrientationManager(final ReactApplicationContext ctx) {
        super(ctx);

        this.receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only an actual change is emitted; any orientation other than portrait, including
                // undefined, is reported as "landscape".
                Configuration config = intent.getParcelableExtra("newConfig");
                if(config != null
                    && config.orientation != PVCPOrientationManager.__currentOrientation
                ) {
                    PVCPOrientationManager.__currentOrientation = config.orientation;
                    WritableMap params = Arguments.createMap();
                    params.putString(
                        "orientation",
                        config.orientation == Configuration.ORIENTATION_PORTRAIT
                            ? "portrait"
                            : "landscape"
                    );

                    // Without an active JS instance the event is dropped, though the stored
                    // orientation has already been updated.
                    if(ctx.hasActiveCatalystInstance()) {
                        ctx
                            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                            .emit(
                                PVCPOrientationManager.ORIENTATION_DIDCHANGE_EVENT,
                                params
                            );
                    }
                }
            }
        };

        // Lifecycle callbacks are what attach the receiver, so nothing is received until the host
        // first resumes.
        ctx.addLifecycleEventListener(this);
    }

    /**
     * Get Name Method For React
     *
     * @return {String}
     */
    @Override
    public String getName() {
        return "PVCPOrientationManager";
    }

    @Override
    public void onHostResume() {
        // Registered on each resume and removed on each pause, so changes while paused are missed
        // and the stored orientation can lag until the next change.
        Activity _activity =  getCurrentActivity();
        if (_activity == null) return;
        _activity.registerReceiver(this.receiver, new IntentFilter(PVCPOrientationManager.ORIENTATION_DIDCHANGE_EVENT));
    }

    @Override
    public void onHostPause() {
        Activity _activity =  getCurrentActivity();
        if (_activity == null) return;
        try {
            // Unregistering a receiver that was never registered, e.g. when no activity existed at
            // resume, throws IllegalArgumentException, which is caught and printed.
            _activity.unregisterReceiver(this.receiver);
        } catch(IllegalArgumentException error) {
            error.printStackTrace();
        }
    }

    @Override
    public void onHostDestroy() {}

    public static void changeOrientation(Activity activity, int orientation) {
        if(activity != null) {
            // A null activity leaves only the stored allowed value changed.
            activity.setRequestedOrientation(orientation);
        }
    }

    /**
     * LANDSCAPE uses the sensor so either landscape side is allowed, while LANDSCAPE_LEFT maps to
     * fixed landscape and LANDSCAPE_RIGHT to reverse landscape.
     */
    public static void lockToLandscape(Activity activity) {
        PVCPOrientationManager.__allowedOrientations = ORIENTATIONS.LANDSCAPE;
        PVCPOrientationManager.changeOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    public static void lockToLandscapeLeft(Activity activity) {
        PVCPOrientationManager.__allowedOrientations = ORIENTATIONS.LANDSCAPE_LEFT;
        PVCPOrientationManager.changeOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    public static void lockToLandscapeRight(Activity activity) {
        PVCPOrientationManager.__allowedOrientations = ORIENTATIONS.LANDSCAPE_RIGHT;
        PVCPOrientationManager.changeOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
    }

    public static void lockToPortrait(Activity activity) {
        PVCPOrientationManager.__allowedOrientations = ORIENTATIONS.PORTRAIT;
        PVCPOrientationManager.changeOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public static void lockToPortraitUpsideDown(Activity activity) {
        PVCPOrientationManager.__allowedOrientations = ORIENTATIONS.PORTRAIT_USIDEDOWN;
        PVCPOrientationManager.changeOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
    }

    public static void unlockAllOrientations(Activity activity) {
        PVCPOrientationManager.__allowedOrientations = ORIENTATIONS.ALL;
        // UNSPECIFIED lets the system choose, which is what ALL stands for here.
        PVCPOrientationManager.changeOrientation(activity, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Return the allowed orientations in a String for JS Enveronment
     * @Return {String}
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String allowedOrientations() {
        // Maps the six locks to three strings: e.g. PORTRAIT_USIDEDOWN gives "portrait",
        // LANDSCAPE_RIGHT gives "landscape", and only ALL gives "all".
        return (
            PVCPOrientationManager.__allowedOrientations == ORIENTATIONS.PORTRAIT
                || PVCPOrientationManager.__allowedOrientations == ORIENTATIONS.PORTRAIT_USIDEDOWN
        )
        ? "portrait"
        : (
            PVCPOrientationManager.__allowedOrientations == ORIENTATIONS.LANDSCAPE
                || PVCPOrientationManager.__allowedOrientations == ORIENTATIONS.LANDSCAPE_LEFT
                || PVCPOrientationManager.__allowedOrientations == ORIENTATIONS.LANDSCAPE_RIGHT
        )
        ? "landscape"
        : "all";
    }

    /**
     * Reads the value last stored by the receiver, which stays portrait until a change has been
     * received.
     */
    @ReactMethod(isBlockingSynchronousMethod = true)
    public String currentOrientation() {
        return PVCPOrientationManager.__currentOrientation == Configuration.ORIENTATION_PORTRAIT
            ? "portrait"
            : "landscape";
    }

    /**
     * Each React method acts on the current activity; if getCurrentActivity returns null,
     * changeOrientation ignores it, but the allowed value still changes.
     */
    @ReactMethod
    public void lockToLandscape() {
        PVCPOrientationManager.lockToLandscape(getCurrentActivity());
    }

    @ReactMethod
    public void lockToLandscapeLeft() {
        PVCPOrientationManager.lockToLandscapeLeft(getCurrentActivity());
    }

    @ReactMethod
    public void lockToLandscapeRight() {
        PVCPOrientationManager.lockToLandscapeRight(getCurrentActivity());
    }

    @ReactMethod
    public void lockToPortrait() {
        PVCPOrientationManager.lockToPortrait(getCurrentActivity());
    }

    @ReactMethod
    public void lockToPortraitUpsideDown() {
        PVCPOrientationManager.lockToPortraitUpsideDown(getCurrentActivity());
    }

    @ReactMethod
    public void unlockAllOrientations() {
        PVCPOrientationManager.unlockAllOrientations(getCurrentActivity());
    }
}
