/*
 * Checks how the orientation module follows and sets the activity's orientation. Configuration
 * changes become one JavaScript event per real change while the React context is resumed. Each
 * lock method maps to a requested ActivityInfo orientation and to an allowed-orientations string,
 * and the two query methods are synchronous.
 */
package com.lanralix.pvcpcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PVCPOrientationManagerTest {
    /**
     * Copies the live configuration and changes only its orientation, then idles the main looper
     * so that whatever the activity posted there has run before the assertions.
     */
    private static void change(PVCPActivity activity, int orientation) {
        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = orientation;
        activity.onConfigurationChanged(config);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aConfigurationChangeReachesJSOnceWhileResumed() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        ReactApplicationContext react = Host.react(activity);
        PVCPOrientationManager orientation = Host.module(react, PVCPOrientationManager.class);
        // First settles the activity in portrait and clears the calls, so the next change is the
        // only one counted.
        change(activity, Configuration.ORIENTATION_PORTRAIT);
        react.getJSCalls().clear();

        change(activity, Configuration.ORIENTATION_LANDSCAPE);
        // A second identical landscape change sends nothing, so an event goes out only when the
        // orientation differs from the last one.
        change(activity, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(1, react.getJSCalls().size());
        assertEquals("landscape", Host.sent(react, PVCPOrientationManager.ORIENTATION_DIDCHANGE_EVENT).get(0).get("orientation"));
        assertEquals("landscape", orientation.currentOrientation());

        // After the pause, the portrait change sends no event, and the count stays at 1.
        react.onHostPause();
        change(activity, Configuration.ORIENTATION_PORTRAIT);
        assertEquals(1, react.getJSCalls().size());
    }

    @Test
    public void locksRequestTheirOrientation() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        PVCPOrientationManager orientation = Host.module(Host.react(activity), PVCPOrientationManager.class);
        // A freshly started activity is already locked to portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("portrait", orientation.allowedOrientations());

        // Plain landscape uses the sensor variant so that either side is allowed. The left and
        // right locks pick the fixed and reverse landscapes but report the same landscape string.
        orientation.lockToLandscape();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("landscape", orientation.allowedOrientations());
        orientation.lockToLandscapeLeft();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        orientation.lockToLandscapeRight();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("landscape", orientation.allowedOrientations());
        orientation.lockToPortraitUpsideDown();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, activity.getRequestedOrientation());
        assertEquals("portrait", orientation.allowedOrientations());
        orientation.unlockAllOrientations();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals("all", orientation.allowedOrientations());
        orientation.lockToPortrait();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void orientationsAreAnsweredToJSSynchronously() throws Exception {
        // Both queries must be blocking synchronous React methods, so that JavaScript gets the
        // string as a return value instead of through a promise.
        for (String name : new String[]{"allowedOrientations", "currentOrientation"})
            assertTrue(PVCPOrientationManager.class.getMethod(name).getAnnotation(ReactMethod.class).isBlockingSynchronousMethod());
    }
}
