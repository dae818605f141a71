/*
 * Builds the native modules and the one web view manager that this library exposes to React
 * Native. Every module is constructed with the host's application context, while the view manager
 * takes none.
 */
package com.lanralix.pvcpcomponents;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Registers the modules and the view manager of pvcpcomponents with the React Native host
 *
 * @package pvcpcomponents
 */
public class PVCPComponentsPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // A fixed-size list. ExampleApp keys each module by getName, so the four names must
        // differ.
        return Arrays.<NativeModule>asList(
            new PVCPConfigurationManager(reactContext),
            new PVCPOrientationManager(reactContext),
            new PVCPVimeoPlayerManager(reactContext),
            new PVCPYoutubePlayerManager(reactContext)
        );
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new PVCPWebViewManager());
    }
}
