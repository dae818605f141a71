// Stand-in for React Native's LifecycleEventListener: told by ReactContext when the host activity resumes or pauses.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
