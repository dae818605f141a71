/*
 * Robolectric tests of the PVCPCache and PVCPString helpers. Each cache test starts a host
 * activity first, then stores, reads and removes entries by a pair of names. The string test
 * checks emptiness, number syntax and splitting on a literal separator.
 */
package com.lanralix.pvcpcore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.lanralix.pvcpcomponents.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PVCPCoreTest {
    @Test
    public void cacheKeepsObjectsByKeyAndValue() {
        Host.start(Host.AppActivity.class);
        ArrayList<String> villas = new ArrayList<>(Arrays.asList("A12", "B3"));
        PVCPCache.putObject(villas, "villas", "paris");
        assertTrue(PVCPCache.isCached("villas", "paris"));
        assertEquals(villas, PVCPCache.getObject("villas", "paris"));

        PVCPCache.removeObject("villas", "paris");
        assertFalse(PVCPCache.isCached("villas", "paris"));
        assertNull(PVCPCache.getObject("villas", "paris"));

        PVCPCache.putObject(villas, "villas", "paris");
        PVCPCache.empty();
        assertFalse(PVCPCache.isCached("villas", "paris"));

        // An empty first name is expected to store nothing, so it never reads as cached.
        PVCPCache.putObject(villas, "", "paris");
        assertFalse(PVCPCache.isCached("", "paris"));
    }

    @Test
    public void cacheFileNamesArePlainInDebugAndMD5Otherwise() {
        Host.AppActivity activity = Host.start(Host.AppActivity.class);
        // Outside a debuggable app, each name becomes its own uppercase 32-hex-digit hash, and the
        // two are joined by a dot under the PVCPCache folder.
        assertTrue(PVCPCache.getCacheFilePath("villas", "paris")
                .endsWith("/PVCPCache/00C79F9E4B7B15E308DEE09215CC0427.CCBEE73CD81C7F42405E1920409247EC"));
        // Setting the flag after the first call still changes the name, so the flag is expected to
        // be read on every call.
        activity.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        assertTrue(PVCPCache.getCacheFilePath("villas", "paris").endsWith("/PVCPCache/villas.paris"));
    }

    @Test
    public void cacheKeepsImagesWithTheirSizeAndPixels() {
        Host.start(Host.AppActivity.class);
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        // One red pixel sits in an otherwise transparent 3 by 2 image, and only a lossless format
        // with alpha keeps both checked pixels exactly.
        image.setPixel(1, 1, Color.RED);
        PVCPCache.putImage(image, "photo", "villa");
        Bitmap cached = PVCPCache.getImage("photo", "villa");
        assertEquals(3, cached.getWidth());
        assertEquals(2, cached.getHeight());
        assertEquals(Color.RED, cached.getPixel(1, 1));
        assertEquals(Color.TRANSPARENT, cached.getPixel(0, 0));
    }

    @Test
    public void stringsAreTestedAndSplit() {
        assertTrue(PVCPString.isEmpty(null));
        assertTrue(PVCPString.isEmpty(""));
        // There is no trimming, so a single space is not empty.
        assertFalse(PVCPString.isEmpty(" "));
        // A number is an optional minus, then digits, then an optional fraction with at least one
        // digit; there is no exponent.
        assertTrue(PVCPString.isNumber("-12.5"));
        assertFalse(PVCPString.isNumber("12."));
        assertFalse(PVCPString.isNumber("1e3"));
        assertFalse(PVCPString.isNumber(""));
        assertFalse(PVCPString.isNumber("-"));
        // Separators at the ends give no empty piece, but two in a row give one, so "|a||b|"
        // splits into a, "", b.
        assertArrayEquals(new String[]{"a", "", "b"}, PVCPString.split("|a||b|", "|"));
        assertArrayEquals(new String[]{"a", "b"}, PVCPString.split("a, b", ", "));
        assertThrows(NullPointerException.class, () -> PVCPString.split("a", ""));
    }
}
