/*
 * Runs a small end-to-end scenario under Robolectric. It starts the app activity and wires both
 * packages into a ReactApplicationContext as a React Native host would. It then drives
 * orientation, notifications and the web view as JavaScript calls would, printing each result
 * instead of asserting it. Modules and views are looked up by their registered names, so the casts
 * below depend on those names.
 */
package com.lanralix;

import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.webkit.WebView;

import com.ad4screen.sdk.A4S;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.lanralix.pvcpcomponents.Host;
import com.lanralix.pvcpcomponents.PVCPComponentsPackage;
import com.lanralix.pvcpcomponents.PVCPConfigurationManager;
import com.lanralix.pvcpcomponents.PVCPOrientationManager;
import com.lanralix.pvcpnotifications.PVCPNotificationsManager;
import com.lanralix.pvcpnotifications.PVCPNotificationsPackage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * The example (mvn test -Dtest=ExampleApp): an app whose activity extends PVCPNotificationsActivity, its React Native
 * host registering both packages, then a few calls as JavaScript makes them
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
    @Test
    public void run() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        ReactApplicationContext react = new ReactApplicationContext(activity);
        // Resumes the context on the activity before any module is used, since the orientation
        // test shows that events reach JavaScript only while resumed.
        react.onHostResume(activity);
        Map<String, NativeModule> modules = new HashMap<>();
        Map<String, ViewManager> views = new HashMap<>();
        // Registers modules and views by getName, the way a host would. A later package with a
        // duplicate name would replace the earlier entry.
        for (ReactPackage reactPackage : new ReactPackage[]{new PVCPComponentsPackage(), new PVCPNotificationsPackage()}) {
            for (NativeModule module : reactPackage.createNativeModules(react))
                modules.put(module.getName(), module);
            for (ViewManager view : reactPackage.createViewManagers(react))
                views.put(view.getName(), view);
        }
        System.out.println("modules " + modules.keySet() + ", views " + views.keySet());

        System.out.println("constants " + ((PVCPConfigurationManager) modules.get("PVCPConfigurationManager")).getConstants());
        PVCPOrientationManager orientation = (PVCPOrientationManager) modules.get("PVCPOrientationManager");
        orientation.unlockAllOrientations();
        System.out.println("allowedOrientations " + orientation.allowedOrientations());
        // Copies the current configuration and flips only its orientation, so the activity sees a
        // real change to landscape.
        Configuration landscape = new Configuration(activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        activity.onConfigurationChanged(landscape);
        // Runs what the configuration change posted to the main looper, so the orientation event
        // is sent before the JS calls are printed.
        shadowOf(Looper.getMainLooper()).idle();
        ((PVCPNotificationsManager) modules.get("PVCPNotificationsManager")).start();
        System.out.println("push enabled " + A4S.get(activity).pushEnabled);

        WebView webView = (WebView) views.get("PVCPWebView").createView(new ThemedReactContext(react, activity));
        // Per the web view test, a webviewpushtitle URL becomes an onTitleChange event, which then
        // shows up in getJSCalls below.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "webviewpushtitle://welcome");
        for (Object[] call : react.getJSCalls())
            System.out.println("sent to JS " + Arrays.toString(call));
    }
}
