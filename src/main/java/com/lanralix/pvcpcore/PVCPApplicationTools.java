package com.lanralix.pvcpcore;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * application tool
 */
public class PVCPApplicationTools {
    protected static Context _context = null;

    /**
     * keeps the application context
     * @param activity android.app.Activity
     */
    public static void start(Activity activity) {
        _context = activity.getApplicationContext();
    }

    /**
     * returns the application package name
     * @return String
     */
    public static String getApplicationPackageName() {
        return _context.getPackageName();
    }

    /**
     * tests whether the application is debuggable
     * @return boolean
     */
    public static boolean isDebug() {
        return _context != null && (_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
