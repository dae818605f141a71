/*
 * React Native module that exports device, build and launch-tracking constants to JavaScript,
 * forwards string-valued event properties to AppCenter Analytics, and checks or requests location
 * and storage permissions. PVCPActivity.onCreate hands it the activity through the static start
 * method. Its permission requests register their promise with that activity, which settles it in
 * onRequestPermissionsResult. Launch bookkeeping lives in a private SharedPreferences file named
 * by PVCPEnvironmentKey: getConstants reads the first-launch flag, install date and launch count,
 * then writes updated values, and setEnv stores an environment that overrides the bundled one.
 */
package com.lanralix.pvcpcomponents;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.ReadableType;
import com.microsoft.appcenter.Flags;
import com.microsoft.appcenter.analytics.Analytics;
import com.lanralix.pvcpcore.PVCPArrayList;
import com.lanralix.pvcpcore.PVCPString;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * PVCPConfigurationManager
 *
 * @package pvcpcomponents
 */
public class PVCPConfigurationManager extends ReactContextBaseJavaModule {
    /**
     * Static, so the activity last passed to start is shared by every instance and used for
     * permission requests and the version lookup.
     */
    private static PVCPActivity activity = null;
    /**
     * Replaced by each constructor call and used by getConstants for resources and preferences.
     */
    private static Context context = null;

    /**
     * Request codes 0, 1 and 2, matched in PVCPActivity.onRequestPermissionsResult; they must stay
     * distinct so each result reaches the right promise.
     */
    public static int REQUEST_GEOLOCATION = 0;
    public static int REQUEST_STORAGE = REQUEST_GEOLOCATION + 1;
    public static int REQUEST_TRACKING = REQUEST_STORAGE + 1;

    /**
     * These names serve as string resource names (version code, environment) and SharedPreferences
     * keys; PVCPEnvironmentKey is both the preferences file name and a key inside it.
     */
    private static String PVCPVersionCodeKey = "pvcpversioncode";
    public static String PVCPEnvironmentKey = "pvcpenvironment";
    private static String PVCPFirstLaunchKey = "pvcpfirstlaunch";
    private static String PVCPInstallDate = "pvcpinstalldate";
    private static String PVCPLaunchesCountKey = "pvcplaunchescount";

    /**
     * Contructor of the service
     * @param {ReactApplicationContext} reactContext
     */
    public PVCPConfigurationManager(ReactApplicationContext reactContext){
        super(reactContext);
        context = reactContext;
    }

    /**
     * Get Name Method For React
     * @return {String}
     */
    @Override
    public String getName() {
        return "PVCPConfigurationManager";
    }

    /**
     * Constants that be exported React Native environment
     * @return {Map<String, Object>}
     */
    @Override
    public Map<String, Object> getConstants() {
        // Every call counts as a launch, because it ends by writing the first-launch flag as "0",
        // the install date and the launch count plus one.
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        String packageName = context.getPackageName();

        SharedPreferences prefs = context.getSharedPreferences(PVCPEnvironmentKey, Context.MODE_PRIVATE);
        // The bundled environment is reported as "bundleEnv" and is also the fallback for "env"
        // when setEnv has stored nothing.
        String env = resources.getString(resources.getIdentifier(PVCPEnvironmentKey, "string", packageName));
        int launchesCount = prefs.getInt(PVCPLaunchesCountKey, 0);

        float density = metrics.density;

        Boolean isTablet = this.isTablet(resources, metrics);

        int navigationBarId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        SimpleDateFormat simpleFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // With no stored install date, today's date in yyyy-MM-dd (English locale, so ASCII
        // digits) is used and saved below; later calls return the stored date.
        String date = prefs.getString(PVCPInstallDate, "");
        if(PVCPString.isEmpty(date)) {
            date = simpleFormatter.format(new Date());
        }

        Map<String, Object> constants = new HashMap<String, Object>();
        constants.put("build", resources.getString(resources.getIdentifier(PVCPVersionCodeKey, "string", packageName)));
        constants.put("bundleEnv", env);
        constants.put("deviceCountry", resources.getConfiguration().locale.getCountry());
        constants.put("deviceLocale", this.getDeviceLocale(resources));
        constants.put("deviceModel", Build.MODEL);
        constants.put("env", prefs.getString(PVCPEnvironmentKey, env));
        // Default "1" means nothing was stored yet; the flag is exported as a string, not a
        // boolean.
        constants.put("isFirstLaunch", prefs.getString(PVCPFirstLaunchKey, "1"));
        constants.put("installDate", prefs.getString(PVCPInstallDate, date));
        // Density buckets, exactly one of them true: density 2.0 is large (above 1.5), 1.0 is
        // medium (above 0.75 up to 1.5), 0.75 is small.
        constants.put("isLargeScreen", density > 1.5);
        constants.put("isMediumScreen", density > 0.75 && density <= 1.5);
        constants.put("isPushCapable", isPushCapable());
        constants.put("isSmallScreen", density <= 0.75);
        constants.put("isTablet", isTablet);
        constants.put("launchesCount", launchesCount);
        constants.put("uniqueId", Settings.Secure.getString(getReactApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));

        try {
            // The lookup goes through the static activity, so start must have run before constants
            // are read.
            String version = activity.getPackageManager().getPackageInfo(packageName, 0).versionName;
            constants.put("version", version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            constants.put("version", "undefined");
        }

        // launchesCount was read before this write, so the exported value is the count before this
        // launch, e.g. 0 on the first call; apply saves asynchronously.
        prefs.edit()
            .putString(PVCPFirstLaunchKey, "0")
            .putString(PVCPInstallDate, date)
            .putInt(PVCPLaunchesCountKey, launchesCount + 1)
        .apply();

        return constants;
    }

    @ReactMethod
    public void trackEvent(String eventName, ReadableMap params, Promise promise) {
        // Only String-typed entries of params reach AppCenter; numbers, booleans, maps and arrays
        // are dropped. The event is sent with Flags.CRITICAL, and any exception rejects the
        // promise.
        try {
            Map<String, String> map = new HashMap< String, String>();
            ReadableMapKeySetIterator it = params.keySetIterator();
            while (it.hasNextKey()) {
                String key = it.nextKey();
                if(params.getType(key).equals(ReadableType.String)) {
                    map.put(key, params.getString(key));
                }
            }

            System.err.println("BEFORE" + map.toString());

            Analytics.trackEvent(eventName, map, Flags.CRITICAL);

            System.err.println("After" + params.toString());
            promise.resolve(true);
        } catch (Exception err) {
            promise.reject(err);
        }
    }

    @ReactMethod
    public void isGeolocationEnabled(Promise promise) {
        // Resolves with the static check below, run against the React application context.
        promise.resolve(isGeolocationEnabled(this.getReactApplicationContext()));
    }

    @ReactMethod
    public void isStorageEnabled(Promise promise) {
        promise.resolve(isStorageEnabled(this.getReactApplicationContext()));
    }

    public static boolean isGeolocationEnabled(ReactApplicationContext context) {
        if(context == null) {
            return false;
        }

        // Either fine or coarse location counts as enabled; a null context gives false.
        return ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context,
            Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isStorageEnabled(ReactApplicationContext context) {
        if(context == null) {
            return false;
        }

        // Either read or write external storage counts as enabled.
        return ContextCompat.checkSelfPermission(context,
            Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED ||
            ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Tracking, push and push capability return true with no check; isPushCapable also feeds the
     * isPushCapable constant.
     */
    public static boolean isTrackingEnabled() {
        return true;
    }

    public static boolean isPushEnabled() {
        return true;
    }

    public static boolean isPushCapable() {
        return true;
    }

    @ReactMethod
    public void isPushEnabled(Promise promise) {
        promise.resolve(isPushEnabled());
    }

    @ReactMethod
    public void isTrackingEnabled(Promise promise) {
       promise.resolve(isTrackingEnabled());
    }

    @ReactMethod
    public void requestGeolocationPermissions(Promise promise) {
        // With no stored activity the promise resolves true without asking; otherwise only
        // permissions not yet granted are requested.
        if(activity != null) {
            ArrayList<String> permissions = new ArrayList<String>();

            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
            }

            // No system request is made when both permissions are already granted. Otherwise the
            // promise waits for PVCPActivity.onRequestPermissionsResult, as the storage request does.
            if(!PVCPArrayList.isEmpty(permissions)) {
                activity.addPermissionRequest(PVCPConfigurationManager.REQUEST_GEOLOCATION, promise);
                ActivityCompat.requestPermissions(
                    activity,
                    Arrays.copyOf(permissions.toArray(), permissions.size(), String[].class),
                    PVCPConfigurationManager.REQUEST_GEOLOCATION);
                return;
            }
        }

        promise.resolve(true);
    }

    @ReactMethod
    public void requestStoragePermissions(Promise promise) {
        if(activity != null) {
            ArrayList<String> permissions = new ArrayList<String>();

            // Same flow as the geolocation request, under REQUEST_STORAGE; an empty list resolves
            // true at once.
            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if(ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if(PVCPArrayList.isEmpty(permissions)) {
                promise.resolve(true);
            } else {
                activity.addPermissionRequest(PVCPConfigurationManager.REQUEST_STORAGE, promise);
                ActivityCompat.requestPermissions(
                        activity,
                    Arrays.copyOf(permissions.toArray(), permissions.size(), String[].class),
                        PVCPConfigurationManager.REQUEST_STORAGE);
            }
        }
    }

    @ReactMethod
    public void requestTrackingPermissions(final Promise promise) {
        promise.resolve(true); // Not implemented on Android
    }

    @ReactMethod
    public void setEnv(String env) {
        // getConstants reads this value as "env" from the same preferences file; "bundleEnv" keeps
        // the resource value.
        ReactApplicationContext reactContext = this.getReactApplicationContext();
        SharedPreferences prefs = reactContext.getSharedPreferences(PVCPEnvironmentKey, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PVCPEnvironmentKey, env);
        editor.apply();
    }

    public static void start(PVCPActivity activityInstance, boolean setAllFlangs) {
        // Called from PVCPActivity.onCreate; only the activity is kept.
        activity = activityInstance;
    }

    /**
     * Get the device locale for method getConstants
     * @param {Resources} resources
     * @return {String}
     */
    private String getDeviceLocale(Resources resources){
        // From API 21 a BCP 47 tag such as "en-US" is returned; older levels join language and
        // country with a hyphen, e.g. "fr-FR".
        Locale locale = resources.getConfiguration().locale;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            return locale.toLanguageTag();
        }

        StringBuilder out = new StringBuilder();
        out.append(locale.getLanguage());

        if(locale.getCountry() != null) {
            out.append("-" + locale.getCountry());
        }
        return out.toString();
    }

    /**
     * Is Device is Tablet for method getConstants
     * @param {Resources} resources
     * @param {DisplayMetrics} metrics
     * @return {Boolean}
     */
    private Boolean isTablet(Resources resources, DisplayMetrics metrics) {
        // A tablet needs a large or xlarge screen layout and one of the listed densities (default
        // equals medium, 160 dpi). Example: xlarge at 320 dpi is a tablet, xlarge at 480 dpi is
        // not.
        int layout = resources.getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        if (layout != Configuration.SCREENLAYOUT_SIZE_LARGE && layout != Configuration.SCREENLAYOUT_SIZE_XLARGE) {
            return false;
        }
        return metrics.densityDpi == DisplayMetrics.DENSITY_DEFAULT
                || metrics.densityDpi == DisplayMetrics.DENSITY_HIGH
                || metrics.densityDpi == DisplayMetrics.DENSITY_MEDIUM
                || metrics.densityDpi == DisplayMetrics.DENSITY_TV
                || metrics.densityDpi == DisplayMetrics.DENSITY_XHIGH;
    }
}
