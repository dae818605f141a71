/*
 * Checks, under Robolectric, what the library's base activity and the configuration manager do on
 * a started app. It covers AppCenter with Analytics and Crashes, the crash switch read from a
 * string resource, deep link rewriting, permission requests settled through promises, launch
 * counting in the constants, and event tracking. Each test starts a fresh activity through Host,
 * and the Host.Answer promises record how each call was settled.
 */
package com.lanralix.pvcpcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.analytics.ingestion.models.EventLog;
import com.microsoft.appcenter.channel.AbstractChannelListener;
import com.microsoft.appcenter.channel.Channel;
import com.microsoft.appcenter.crashes.Crashes;
import com.microsoft.appcenter.ingestion.models.Log;
import com.microsoft.appcenter.ingestion.models.properties.StringTypedProperty;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class PVCPActivityTest {
    /**
     * An app whose pvcpappcentercrash resource says "0"
     */
    public static class CrashOffActivity extends Host.AppActivity {
        /**
         * Wraps the resources so that only the pvcpappcentercrash string answers "0" and every
         * other id is delegated, so the activity reads crash reporting as off.
         */
        @Override
        public Resources getResources() {
            final Resources base = super.getResources();
            return new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
                @Override
                public String getString(int id) {
                    return id == base.getIdentifier("pvcpappcentercrash", "string", getPackageName()) ? "0" : base.getString(id);
                }
            };
        }
    }

    @Test
    public void startsAppCenterWithAnalyticsAndCrashes() throws Exception {
        Host.start(Host.AppActivity.class);
        assertTrue(AppCenter.isConfigured());
        assertTrue(Analytics.isEnabled().get());
        assertTrue(Crashes.isEnabled().get());
    }

    @Test
    public void crashReportingFollowsTheResourceAtTheFirstStart() throws Exception {
        // AppCenter and its services keep static instances across tests. Calling unsetInstance on
        // each, by reflection, makes this start a first start, so the resource decides.
        for (Class<?> service : new Class<?>[]{AppCenter.class, Analytics.class, Crashes.class}) {
            Method unset = service.getDeclaredMethod("unsetInstance");
            unset.setAccessible(true);
            unset.invoke(null);
        }
        Host.start(CrashOffActivity.class);
        // Crash reporting follows the "0" resource while Analytics stays on, so the two switches
        // are independent.
        assertFalse(Crashes.isEnabled().get());
        assertTrue(Analytics.isEnabled().get());
    }

    @Test
    public void deepLinksInTheAppSchemeAreRewritten() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        // A URL that begins with the app scheme gets that scheme replaced by the replacement
        // prefix, and the rest of the path is kept.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("pvcpapp://villa/12")));
        assertEquals("https://app.test/villa/12", activity.getIntent().getDataString());
        // The scheme appearing later in a URL is left alone, so the rewrite applies only to a
        // leading match.
        activity.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://other.test/pvcpapp://")));
        assertEquals("https://other.test/pvcpapp://", activity.getIntent().getDataString());
    }

    @Test
    public void storagePermissionRequestsAreSettledByTheResult() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        ReactApplicationContext react = Host.react(activity);
        PVCPConfigurationManager config = Host.module(react, PVCPConfigurationManager.class);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

        Host.Answer denied = new Host.Answer();
        // One denied storage permission out of two is enough to reject the promise with
        // "Permission denied".
        config.requestStoragePermissions(denied);
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", denied.rejected);

        Host.Answer granted = new Host.Answer();
        config.requestStoragePermissions(granted);
        // A result under the geolocation request code must not settle the storage promise, so
        // value stays null until the matching answer arrives.
        activity.onRequestPermissionsResult(PVCPConfigurationManager.REQUEST_GEOLOCATION, storage, new int[0]);
        assertNull(granted.value);
        Host.answerPermissions(activity, PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED);
        assertEquals(true, granted.value);

        // isStorageEnabled resolves false until both storage permissions are granted. Once they
        // are, requestStoragePermissions resolves true right away, with no answer needed.
        Host.Answer enabled = new Host.Answer();
        config.isStorageEnabled(enabled);
        assertEquals(false, enabled.value);
        shadowOf(activity.getApplication()).grantPermissions(storage);
        config.isStorageEnabled(enabled);
        assertEquals(true, enabled.value);
        Host.Answer already = new Host.Answer();
        config.requestStoragePermissions(already);
        assertEquals(true, already.value);
    }

    @Test
    public void geolocationNeedsFineOrCoarseLocation() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        PVCPConfigurationManager config = Host.module(Host.react(activity), PVCPConfigurationManager.class);
        Host.Answer requested = new Host.Answer();
        config.requestGeolocationPermissions(requested);
        assertNull(requested.value);
        // The geolocation request uses REQUEST_GEOLOCATION, the code under which its answer is
        // routed back.
        assertEquals(PVCPConfigurationManager.REQUEST_GEOLOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        Host.answerPermissions(activity, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED);
        assertEquals("Permission denied", requested.rejected);
        Host.Answer enabled = new Host.Answer();
        config.isGeolocationEnabled(enabled);
        assertEquals(false, enabled.value);
        // Granting only coarse location is enough for isGeolocationEnabled to resolve true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        config.isGeolocationEnabled(enabled);
        assertEquals(true, enabled.value);
        // The same Answer is reused, and isPushEnabled overwrites its value with true.
        config.isPushEnabled(enabled);
        assertEquals(true, enabled.value);
    }

    @Test
    public void constantsCountLaunchesAndFollowSetEnv() {
        PVCPConfigurationManager config = Host.module(Host.react(Host.start(Host.AppActivity.class)), PVCPConfigurationManager.class);
        // On the first read the counter is 0 and isFirstLaunch is the string "1".
        Map<String, Object> first = config.getConstants();
        assertEquals("1", first.get("isFirstLaunch"));
        assertEquals(0, first.get("launchesCount"));
        assertEquals("production", first.get("env"));
        assertTrue(((String) first.get("installDate")).matches("\\d{4}-\\d{2}-\\d{2}"));
        // The default Robolectric screen is expected to count as medium but not large.
        assertEquals(true, first.get("isMediumScreen"));
        assertEquals(false, first.get("isLargeScreen"));

        // setEnv changes env only; bundleEnv keeps its production value.
        config.setEnv("staging");
        // Each getConstants call counts a launch. The second read gives a count of 1 and
        // isFirstLaunch "0", while installDate stays the one stored at the first read.
        Map<String, Object> second = config.getConstants();
        assertEquals("0", second.get("isFirstLaunch"));
        assertEquals(1, second.get("launchesCount"));
        assertEquals(first.get("installDate"), second.get("installDate"));
        assertEquals("staging", second.get("env"));
        assertEquals("production", second.get("bundleEnv"));
        assertEquals("1", second.get("build"));
        assertEquals("1.0.0", second.get("version"));
    }

    @Test
    public void trackEventSendsTheStringParamsToAnalytics() throws Exception {
        PVCPConfigurationManager config = Host.module(Host.react(Host.start(Host.AppActivity.class)), PVCPConfigurationManager.class);
        final List<Log> logs = new CopyOnWriteArrayList<>();
        // mChannel is read by reflection so that a listener can collect every log as AppCenter
        // prepares it.
        Field field = AppCenter.class.getDeclaredField("mChannel");
        field.setAccessible(true);
        Channel channel = (Channel) field.get(AppCenter.getInstance());
        Channel.Listener listener = new AbstractChannelListener() {
            @Override
            public void onPreparedLog(Log log, String groupName, int flags) {
                logs.add(log);
            }
        };
        channel.addListener(listener);

        WritableMap params = Arguments.createMap();
        params.putString("villa", "12");
        params.putInt("nights", 3);
        Host.Answer answer = new Host.Answer();
        config.trackEvent("booking", params, answer);
        // The test blocks on isEnabled().get() before removing the listener, relying on the event
        // having been prepared by then.
        AppCenter.isEnabled().get();
        channel.removeListener(listener);

        assertEquals(true, answer.value);
        EventLog event = null;
        for (Log log : logs)
            if (log instanceof EventLog && ((EventLog) log).getName().equals("booking"))
                event = (EventLog) log;
        assertNotNull(event);
        // Only string params become event properties. The int nights is dropped, so one typed
        // property, villa, remains.
        assertEquals(1, event.getTypedProperties().size());
        StringTypedProperty villa = (StringTypedProperty) event.getTypedProperties().get(0);
        assertEquals("villa=12", villa.getName() + "=" + villa.getValue());

        Host.Answer rejected = new Host.Answer();
        // Null params reject the promise instead of resolving it.
        config.trackEvent("booking", null, rejected);
        assertNotNull(rejected.rejected);
    }
}
