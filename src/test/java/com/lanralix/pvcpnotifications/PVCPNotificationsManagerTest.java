/*
 * Robolectric tests of how PVCPNotificationsManager and the host activity drive the A4S SDK stub,
 * whose public fields record each call. A4S.get keeps one instance per application context. The
 * instance read in a test therefore sees calls made from any activity of that app.
 */
package com.lanralix.pvcpnotifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;

import com.ad4screen.sdk.A4S;
import com.ad4screen.sdk.OptinType;
import com.facebook.react.bridge.ReactApplicationContext;
import com.lanralix.pvcpcomponents.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class PVCPNotificationsManagerTest {
    /**
     * The started flag is static and private, so it is reset by reflection before each test;
     * otherwise a start from an earlier test could carry over.
     */
    @Before
    public void notStartedYet() throws Exception {
        Field started = PVCPNotificationsManager.class.getDeclaredField("__started");
        started.setAccessible(true);
        started.set(null, false);
    }

    @Test
    public void startEnablesPushLockedUntilTheAppIsInitialized() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        PVCPNotificationsManager notifications = Host.module(Host.react(activity), PVCPNotificationsManager.class);
        A4S a4s = A4S.get(activity);
        // A client id set before start leaves device info empty.
        notifications.setClientId("42");
        assertTrue(a4s.deviceInfo.isEmpty());

        // Start turns on tracking and push, opts in to data and geolocation, and locks push and
        // in-app display.
        notifications.start();
        assertTrue(a4s.trackingEnabled);
        assertTrue(a4s.pushEnabled);
        assertEquals(OptinType.YES, a4s.optinData);
        assertEquals(OptinType.YES, a4s.optinGeoloc);
        assertTrue(a4s.pushNotificationLocked);
        assertTrue(a4s.inAppDisplayLocked);

        notifications.applicationInitialized();
        assertFalse(a4s.pushNotificationLocked);
        assertFalse(a4s.inAppDisplayLocked);

        notifications.setClientId("42");
        notifications.setClientLanguage("fr");
        notifications.setClientGeolocation("48.85,2.35");
        assertEquals("42", a4s.deviceInfo.getString("ClientID"));
        assertEquals("fr", a4s.deviceInfo.getString("ClientLanguage"));
        assertEquals("48.85,2.35", a4s.deviceInfo.getString("ClientGeolocation"));
    }

    @Test
    public void theActivityRestartsPushAndPassesItsLifeOnToA4S() throws Exception {
        Host.AppActivity first = Host.start(Host.AppActivity.class);
        A4S a4s = A4S.get(first);
        // Creating the activity alone registers it with A4S but does not enable push.
        assertFalse(a4s.pushEnabled);
        assertSame(first, a4s.activity);
        Host.module(Host.react(first), PVCPNotificationsManager.class).start();
        // Resetting the flag and push lets the next checks show that a new activity starts push
        // again, locked as before initialisation.
        notStartedYet();
        a4s.pushEnabled = false;

        ActivityController<Host.AppActivity> second = Robolectric.buildActivity(Host.AppActivity.class).setup();
        assertTrue(a4s.pushEnabled);
        assertTrue(a4s.pushNotificationLocked);
        assertSame(second.get(), a4s.activity);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://site.test/offer"));
        second.newIntent(intent);
        assertSame(intent, a4s.intent);
        // Pausing the activity tells A4S it stopped, which clears the registered activity.
        second.pause();
        assertNull(a4s.activity);
    }
}
