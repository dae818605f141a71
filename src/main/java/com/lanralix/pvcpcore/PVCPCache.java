/*
 * Keeps a file-backed cache of serialized objects under one directory chosen at start. start picks
 * an external or internal cache directory and creates a PVCPCache subfolder in it.
 * getCacheFilePath maps a key and value pair to one file name there, and putObject, getObject and
 * removeObject write, read and delete that file with Java object serialization. start must run
 * first: the other I/O methods except isCached log an error and do nothing until it has. Bitmaps
 * go through the same path wrapped in PVCPBitmap, and each public operation that touches storage
 * is timed by PVCPBenchMark.
 */
package com.lanralix.pvcpcore;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;

/**
 * a cache system
 */
public class PVCPCache {
    /**
     * Absolute cache directory, set once by start and null until then.
     */
    protected static String _cachePath = null;
    /**
     * Context passed to start; its being non-null is what marks the cache as started.
     */
    protected static Context _context = null;

    /**
     * returns the caching path
     * @return String
     */
    protected static String getCachePath() {
        return _cachePath;
    }

    /**
     * tests whether the cache is started
     * @return boolean
     */
    protected static boolean isStarted() {
        return _context != null;
    }

    /**
     * initializes the cache
     * @param context android.content.Context
     */
    public static void start(android.content.Context context) {
        if (!isStarted()) {
            PVCPBenchMark.startTracking("PVCPCache.start");
            try {
                // Assigned before any storage work, so if a later step throws, later start calls
                // are still refused as already started.
                _context = context;
                File cacheDir;
                // Uses the app's external cache directory only when external storage is mounted,
                // otherwise the internal one.
                if (android.os.Environment.getExternalStorageState().equals(
                        android.os.Environment.MEDIA_MOUNTED))
                    cacheDir = _context.getExternalCacheDir();
                else
                    cacheDir = _context.getCacheDir();
                // getExternalCacheDir can return null; the fallback is a folder named after the
                // package at the external storage root, created here.
                if (cacheDir == null) {
                    cacheDir = new File(android.os.Environment
                            .getExternalStorageDirectory().getAbsolutePath()
                            + "/"
                            + PVCPApplicationTools.getApplicationPackageName());
                    cacheDir.mkdirs();
                }
                // The cache lives in a subfolder named by this class's simple name, e.g.
                // <cacheDir>/PVCPCache.
                _cachePath = cacheDir.getAbsolutePath() + "/"
                        + PVCPCache.class.getSimpleName();
                File dir = new File(getCachePath());
                // A plain file occupying the path is deleted so mkdirs can create the directory;
                // when nothing exists there, delete does nothing.
                if (!dir.isDirectory())
                    dir.delete();
                if (!dir.exists())
                    dir.mkdirs();
                PVCPLog.i("", "Cache initialized");
            } catch (Exception ex) {
                PVCPLog.e("", "Cache initialization failed");
                ex.printStackTrace();
            }
            // Reached after the catch too, so timing stops whether or not initialization
            // succeeded.
            PVCPBenchMark.stopTracking("PVCPCache.start");
        } else
            PVCPLog.e("", "Cache already started");
    }

    /**
     * returns cached object string path
     * for identification
     * for object
     * @param key String
     * @param value String
     * @return String
     */
    public static String getCacheFilePath(String key, String value) {
        String retVal;
        // Debug builds keep names readable, e.g. key "user" and value "42" give
        // <cachePath>/user.42; otherwise each part is passed through PVCPEncoding.upperMD5 before
        // joining with a dot.
        if (PVCPApplicationTools.isDebug()) {
            retVal = getCachePath() + "/" + key + "." + value;
        }
        else {
            retVal = getCachePath() + "/" + PVCPEncoding.upperMD5(key) + "." + PVCPEncoding.upperMD5(value);
        }
        PVCPLog.d("", "Cached path [" + retVal + "] for key [" + key + "] and value [" + value + "]");
        return retVal;
    }

    /**
     * empties the cache
     */
    public static void empty() {
        if (isStarted()) {
            PVCPBenchMark.startTracking("PVCPCache.empty");
            try {
                File dir = new File(getCachePath());
                // Removes the folder and everything in it, then recreates it empty so later puts
                // have a directory to write into; if deletion throws, mkdirs is skipped.
                FileUtils.deleteDirectory(dir);
                dir.mkdirs();
            } catch (Exception ex) {
                PVCPLog.e("", "Unable to empty cache");
                ex.printStackTrace();
            }
            PVCPBenchMark.stopTracking("PVCPCache.empty");
        } else
            PVCPLog.e("", "Cache must be started first (use PVCPCache.start(context))");
    }

    /**
     * tests whether object is cached
     * for identification
     * for object
     * @param key String
     * @param value String
     * @return boolean
     */
    public static boolean isCached(String key, String value) {
        // Needs neither a started cache nor non-empty arguments; it only asks whether the mapped
        // file exists.
        File file = new File(getCacheFilePath(key, value));
        return file.exists();
    }

    /**
     * returns cached object
     * for identification
     * for object
     * @param key String
     * @param value String
     * @return Object
     */
    public static Object getObject(String key, String value) {
        // Stays null when the cache is not started, key or value is empty, the file is missing, or
        // reading fails, so callers cannot tell these cases apart by the result.
        Object retVal = null;
        if (isStarted()) {
            PVCPBenchMark.startTracking("PVCPCache.getObject");
            if (!PVCPString.isEmpty(key) && !PVCPString.isEmpty(value)) {
                String path = getCacheFilePath(key, value);
                File file = new File(path);
                if (file.exists()) {
                    try (FileInputStream fileIn = new FileInputStream(file);
                         ObjectInputStream in = new ObjectInputStream(fileIn)) {
                        // Returns whatever type was written; callers cast it, as getPVCPBitmap
                        // does.
                        retVal = in.readObject();
                        PVCPLog.i("", "Cached object [" + path + "] retrieved for key [" + key + "] and value [" + value
                                + "]");
                    } catch (Exception ex) {
                        PVCPLog.e("", "Error retrieving object for key [" + key + "] and value [" + value + "]");
                        ex.printStackTrace();
                    }
                } else
                    PVCPLog.i("", "No cached object for key [" + key + "] and value [" + value + "]");
            } else
                PVCPLog.e("", "Cannot get cached object with empty key or/and value");
            // Timing is tagged with the key and value pair so separate entries can be told apart.
            PVCPBenchMark.stopTracking("PVCPCache.getObject", "[" + key + "," + value + "]");
        } else
            PVCPLog.e("", "Cache must be started first (use PVCPCache.start(context))");
        return retVal;
    }

    /**
     * caches object
     * of identification
     * for object
     * @param obj java.io.Serializable
     * @param key String
     * @param value String
     */
    public static void putObject(Serializable obj, String key, String value) {
        if (isStarted()) {
            PVCPBenchMark.startTracking("PVCPCache.putObject");
            if (!PVCPString.isEmpty(key) && !PVCPString.isEmpty(value)) {
                // The same key and value always map to the same file, so a put replaces any
                // earlier entry for that pair.
                String path = getCacheFilePath(key, value);
                File file = new File(path);
                try {
                    if (file.exists())
                        file.delete();
                    // Resources close in reverse order, the object stream first, so its buffered
                    // data is flushed before the file stream closes.
                    try (FileOutputStream fileOut = new FileOutputStream(file);
                         ObjectOutputStream out = new ObjectOutputStream(fileOut)) {
                        out.writeObject(obj);
                    }
                    PVCPLog.i("", "Object [" + path + "] cached for key [" + key + "] and value [" + value + "]");
                } catch (Exception ex) {
                    // no partial file is left to pass for a cached object
                    file.delete();
                    PVCPLog.e("", "Error caching object for key [" + key + "] and value [" + value + "]");
                    ex.printStackTrace();
                }
            } else
                PVCPLog.e("", "Cannot cache object with empty key or/and value");
            PVCPBenchMark.stopTracking("PVCPCache.putObject", "[" + key + "," + value + "]");
        } else
            PVCPLog.e("", "Cache must be started first (use PVCPCache.start(context))");
    }

    /**
     * removes cached object
     * of identification
     * for object
     * @param key String
     * @param value String
     */
    public static void removeObject(String key, String value) {
        if (isStarted()) {
            PVCPBenchMark.startTracking("PVCPCache.removeObject");
            if (!PVCPString.isEmpty(key) && !PVCPString.isEmpty(value)) {
                String path = getCacheFilePath(key, value);
                try {
                    File file = new File(path);
                    // The result of delete is not checked, so the success message is logged even
                    // when no file existed.
                    if (file.exists())
                        file.delete();
                    PVCPLog.i("", "Cached object [" + path + "] removed for key [" + key + "] and value [" + value + "]");
                } catch (Exception ex) {
                    PVCPLog.d("", "Unable to remove cached [" + path + "] object for key [" + key + "] and value [" + value + "]");
                    ex.printStackTrace();
                }
            } else
                PVCPLog.e("", "Cannot remove cached object with empty key or/and value");
            PVCPBenchMark.stopTracking("PVCPCache.removeObject", "[" + key + "," + value + "]");
        } else
            PVCPLog.e("", "Cache must be started first (use PVCPCache.start(context))");
    }

    /**
     * returns cached image
     * for identification
     * for image
     * @param key String
     * @param value String
     * @return android.graphics.Bitmap
     */
    public static android.graphics.Bitmap getImage(String key, String value) {
        android.graphics.Bitmap retVal = null;
        // Null when nothing is cached for the pair or the read fails.
        PVCPBitmap bitmap = getPVCPBitmap(key, value);
        if (bitmap != null)
            retVal = bitmap.getBitmap();
        return retVal;
    }

    /**
     * caches image
     * of identification
     * for object
     * @param image android.graphics.Bitmap
     * @param key String
     * @param value String
     */
    public static void putImage(android.graphics.Bitmap image, String key, String value) {
        // A null image is ignored without logging; otherwise the bitmap is wrapped in PVCPBitmap,
        // which putObject accepts as Serializable.
        if (image != null) {
            putPVCPBitmap(new PVCPBitmap(image), key, value);
        }
    }

    /**
     * returns cached PVCPBitmap
     * for identification
     * for object
     * @param key String
     * @param value String
     * @return PVCPBitmap
     */
    public static PVCPBitmap getPVCPBitmap(String key, String value) {
        // The cast sits outside getObject's try, so an entry of another type under this pair
        // throws ClassCastException to the caller.
        return (PVCPBitmap) getObject(key, value);
    }

    /**
     * caches pvi bitmap
     * of identification
     * for object
     * @param pvi PVCPBitmap
     * @param key String
     * @param value String
     */
    public static void putPVCPBitmap(PVCPBitmap pvi, String key, String value) {
        putObject(pvi, key, value);
    }
}
