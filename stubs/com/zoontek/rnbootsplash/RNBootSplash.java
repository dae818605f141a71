// Stand-in for react-native-bootsplash, a React Native module of the host app that needs React Native's bridge:
// plain, it shows no splash screen.
package com.zoontek.rnbootsplash;

import android.app.Activity;

public class RNBootSplash {
    public static void init(int drawableResId, Activity activity) {
    }
}
