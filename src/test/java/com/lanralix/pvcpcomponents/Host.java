package com.lanralix.pvcpcomponents;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.soloader.SoLoader;
import com.lanralix.pvcpnotifications.PVCPNotificationsActivity;
import com.lanralix.pvcpnotifications.PVCPNotificationsPackage;
import com.microsoft.appcenter.AppCenter;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What an app and its React Native host do around this library, for the tests and the example
 */
public class Host {
    /**
     * An app's main activity
     */
    public static class AppActivity extends PVCPNotificationsActivity {
        @Override
        protected boolean mustSetUIFlangs() {
            return false;
        }

        @Override
        protected String getAppScheme() {
            return "pvcpapp://";
        }

        @Override
        protected String getAppSchemeReplacement() {
            return "https://app.test/";
        }
    }

    /**
     * A JavaScript promise: keeps how it was settled
     */
    public static class Answer implements Promise {
        public Object value;
        public String rejected;

        @Override
        public void resolve(Object value) {
            this.value = value;
        }

        @Override
        public void reject(String code, String message) {
            this.rejected = message;
        }

        @Override
        public void reject(Throwable throwable) {
            this.rejected = String.valueOf(throwable);
        }
    }

    /**
     * Starts the app: its native libraries installed, AppCenter kept off the network
     */
    public static <T extends PVCPActivity> T start(Class<T> activityClass) {
        SoLoader.setInTestMode();
        if (Thread.getDefaultUncaughtExceptionHandler() == null)
            Thread.setDefaultUncaughtExceptionHandler((thread, error) -> error.printStackTrace());
        AppCenter.setNetworkRequestsAllowed(false);
        return Robolectric.buildActivity(activityClass).setup().get();
    }

    /**
     * The user's answer to the permissions that the activity requested last
     */
    public static void answerPermissions(Activity activity, int... grantResults) {
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, grantResults));
    }

    /**
     * The React Native host's context on the resumed activity
     */
    public static ReactApplicationContext react(PVCPActivity activity) {
        ReactApplicationContext reactContext = new ReactApplicationContext(activity);
        reactContext.onHostResume(activity);
        return reactContext;
    }

    /**
     * The module of that class that the packages register
     */
    public static <T> T module(ReactApplicationContext reactContext, Class<T> type) {
        List<NativeModule> modules = new ArrayList<>(new PVCPComponentsPackage().createNativeModules(reactContext));
        modules.addAll(new PVCPNotificationsPackage().createNativeModules(reactContext));
        for (NativeModule module : modules)
            if (type.isInstance(module))
                return type.cast(module);
        throw new AssertionError("No module " + type);
    }

    /**
     * The payloads of the calls sent to JavaScript under that event name, in order
     */
    public static List<Map<?, ?>> sent(ReactApplicationContext reactContext, String name) {
        List<Map<?, ?>> payloads = new ArrayList<>();
        for (Object[] call : reactContext.getJSCalls())
            if (call[call.length - 2].equals(name))
                payloads.add((Map<?, ?>) call[call.length - 1]);
        return payloads;
    }
}
