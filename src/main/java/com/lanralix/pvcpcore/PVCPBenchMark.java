package com.lanralix.pvcpcore;

import java.util.HashMap;
import java.util.Map;

/**
 * time tracking tool
 */
public class PVCPBenchMark {
    protected static final Map<String, Long> _starts = new HashMap<>();

    /**
     * starts tracking
     * @param name String
     */
    public static synchronized void startTracking(String name) {
        _starts.put(name, System.nanoTime());
    }

    /**
     * stops tracking and logs the elapsed time
     * @param name String
     */
    public static void stopTracking(String name) {
        stopTracking(name, "");
    }

    /**
     * stops tracking and logs the elapsed time
     * with details
     * @param name String
     * @param details String
     */
    public static synchronized void stopTracking(String name, String details) {
        Long start = _starts.remove(name);
        if (start != null)
            PVCPLog.d("", name + " " + details + " took " + (System.nanoTime() - start) / 1000000.0 + " ms");
        else
            PVCPLog.e("", name + " was not tracked");
    }
}
