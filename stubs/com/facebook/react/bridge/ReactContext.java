// Stand-in for React Native's ReactContext (the bridge needs native libraries that do not load on the JVM).
// The host drives it with onHostResume(activity) and onHostPause(); every call that the code makes to a
// JavaScript module is kept, in order, as {method name, arguments...}, and read with getJSCalls().
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

public class ReactContext extends ContextWrapper {
    private final List<LifecycleEventListener> mListeners = new ArrayList<>();
    private final List<Object[]> mJSCalls = new ArrayList<>();
    private Activity mCurrentActivity;
    private boolean mResumed;

    public ReactContext(Context base) {
        super(base);
    }

    public boolean hasActiveCatalystInstance() {
        return true;
    }

    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }

    public void addLifecycleEventListener(LifecycleEventListener listener) {
        mListeners.add(listener);
        if (mResumed)
            listener.onHostResume();
    }

    public void onHostResume(Activity activity) {
        mCurrentActivity = activity;
        mResumed = true;
        for (LifecycleEventListener listener : new ArrayList<>(mListeners))
            listener.onHostResume();
    }

    public void onHostPause() {
        mResumed = false;
        for (LifecycleEventListener listener : new ArrayList<>(mListeners))
            listener.onHostPause();
    }

    public <T> T getJSModule(Class<T> moduleInterface) {
        return moduleInterface.cast(Proxy.newProxyInstance(moduleInterface.getClassLoader(),
                new Class<?>[]{moduleInterface}, (proxy, method, args) -> {
                    Object[] call = new Object[args.length + 1];
                    call[0] = method.getName();
                    System.arraycopy(args, 0, call, 1, args.length);
                    mJSCalls.add(call);
                    return null;
                }));
    }

    public List<Object[]> getJSCalls() {
        return mJSCalls;
    }
}
