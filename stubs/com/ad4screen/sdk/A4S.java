// Stand-in for the A4S push and in-app messaging SDK, an outside service: plain. One instance per application keeps
// what it is told in public fields, for tests to read; getA4SId answers an id kept for the installation.
package com.ad4screen.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class A4S {
    private static A4S sInstance;
    private final Context mContext;
    public boolean trackingEnabled;
    public boolean pushNotificationLocked;
    public boolean inAppDisplayLocked;
    public boolean pushEnabled;
    public OptinType optinData;
    public OptinType optinGeoloc;
    public final Bundle deviceInfo = new Bundle();
    /** the activity started and not stopped since */
    public Activity activity;
    public Intent intent;

    private A4S(Context context) {
        mContext = context;
    }

    public static synchronized A4S get(Context context) {
        Context application = context.getApplicationContext();
        if (sInstance == null || sInstance.mContext != application)
            sInstance = new A4S(application);
        return sInstance;
    }

    public static void enableTracking(Context context) {
        get(context).trackingEnabled = true;
    }

    public void setPushNotificationLocked(boolean locked) {
        pushNotificationLocked = locked;
    }

    public void setInAppDisplayLocked(boolean locked) {
        inAppDisplayLocked = locked;
    }

    public void setOptinData(Context context, OptinType optin) {
        optinData = optin;
    }

    public void setOptinGeoloc(Context context, OptinType optin) {
        optinGeoloc = optin;
    }

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public void updateDeviceInfo(Bundle info) {
        deviceInfo.putAll(info);
    }

    public void startActivity(Activity started) {
        activity = started;
    }

    public void stopActivity(Activity stopped) {
        if (activity == stopped)
            activity = null;
    }

    public void setIntent(Intent newIntent) {
        intent = newIntent;
    }

    public void getA4SId(Callback<String> callback) {
        SharedPreferences prefs = mContext.getSharedPreferences("a4s", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        callback.onResult(id);
    }

    public interface Callback<T> {
        void onResult(T result);

        void onError(int errorCode, String errorMessage);
    }
}
