// Stand-in for React Native's ReactActivity (the host's bridge needs native libraries that do not load on the JVM):
// a plain activity.
package com.facebook.react;

import android.app.Activity;

public abstract class ReactActivity extends Activity {
    protected String getMainComponentName() {
        return null;
    }
}
