// Stand-in for React Native's ViewManager: the host creates views with createView, sets their props through the
// @ReactProp setters and sends the commands of getCommandsMap to receiveCommand.
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public abstract class ViewManager<T extends View> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        return createViewInstance(reactContext);
    }

    public void receiveCommand(T root, int commandId, ReadableArray args) {
    }

    public Map<String, Integer> getCommandsMap() {
        return null;
    }

    public Map getExportedCustomDirectEventTypeConstants() {
        return null;
    }
}
