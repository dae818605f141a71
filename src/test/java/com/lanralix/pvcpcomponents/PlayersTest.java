/*
 * Robolectric tests of the two full-screen players: a manager, given a ReactApplicationContext
 * from a started host activity, must start its player activity for a result, and the test then
 * opens that activity with the same intent. Vimeo configs come from a local HttpServer that picks
 * its reply by the id in the path. The YouTube test relies on the stub player view, whose
 * callbacks are posted on the main looper.
 */
package com.lanralix.pvcpcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.facebook.react.bridge.ReactApplicationContext;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import vimeoextractor.VimeoExtractor;

@RunWith(RobolectricTestRunner.class)
public class PlayersTest {
    private static final String CONFIG = "{\"request\":{\"files\":{\"progressive\":["
            + "{\"quality\":\"720p\",\"url\":\"http://127.0.0.1/720.mp4\"},"
            + "{\"quality\":\"1080p\",\"url\":\"http://127.0.0.1/1080.mp4\"}]}}}";

    /**
     * Checks up to 500 times, sleeping 10 ms and running queued main-looper tasks between checks,
     * so it waits about 5 s before the final assert fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the next activity that the current activity started for a result, or null if the
     * call started none.
     */
    private static ShadowActivity.IntentForResult played(ReactApplicationContext react, Runnable play) {
        play.run();
        return shadowOf(react.getCurrentActivity()).getNextStartedActivityForResult();
    }

    private static <T extends Activity> T open(Class<T> player, Intent intent) {
        return Robolectric.buildActivity(player, intent).setup().get();
    }

    @Test
    public void vimeoPlays1080pInLandscapeAndClosesInPortrait() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        Semaphore closed = new Semaphore(0);
        server.createContext("/video/", exchange -> {
            // Splitting "/video/720/..." on "/" gives "", "video", "720", so index 2 is the id.
            String id = exchange.getRequestURI().getPath().split("/")[2];
            // Id 1 holds its reply until the semaphore is released, which keeps the fetch pending
            // while the activity is destroyed.
            if (id.equals("1"))
                closed.acquireUninterruptibly();
            // Id 720 gets a config with only the 720p entry, id 404 gets status 404, and any other
            // id gets the full config.
            String config = id.equals("720") ? CONFIG.replace(",{\"quality\":\"1080p\",\"url\":\"http://127.0.0.1/1080.mp4\"}", "") : CONFIG;
            byte[] body = config.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(id.equals("404") ? 404 : 200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty(VimeoExtractor.BASE_URL_PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            ReactApplicationContext react = Host.react(Host.start(Host.AppActivity.class));
            PVCPVimeoPlayerManager manager = Host.module(react, PVCPVimeoPlayerManager.class);
            ShadowActivity.IntentForResult started = played(react, () -> manager.playFullScreen("76979871"));
            assertEquals("76979871", started.intent.getStringExtra("vimeoID"));

            PVCPVimeoPlayerActivity player = open(PVCPVimeoPlayerActivity.class, started.intent);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
            // Takes the VideoView as the first child of the content view's first child, so a
            // different player layout breaks this cast.
            VideoView video = (VideoView) ((ViewGroup) ((ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
            await(() -> shadowOf(video).getVideoURIString() != null);
            assertEquals("http://127.0.0.1/1080.mp4", shadowOf(video).getVideoURIString());
            // Ending playback, with no MediaPlayer passed, must finish the player and restore
            // portrait.
            shadowOf(video).getOnCompletionListener().onCompletion(null);
            assertTrue(player.isFinishing());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());

            // A 404 reply and a config lacking 1080p must both finish the player in portrait.
            for (String id : new String[]{"404", "720"}) {
                PVCPVimeoPlayerActivity failed = open(PVCPVimeoPlayerActivity.class, played(react, () -> manager.playFullScreen(id)).intent);
                await(failed::isFinishing);
                assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, failed.getRequestedOrientation());
            }

            // This activity is destroyed while its request for id 1 is held; once the reply is
            // released, it must still end up finishing.
            PVCPVimeoPlayerActivity left = Robolectric.buildActivity(PVCPVimeoPlayerActivity.class, new Intent(started.intent).putExtra("vimeoID", "1")).setup().destroy().get();
            closed.release();
            await(left::isFinishing);
            // A new ReactApplicationContext has no current activity, because the stub ReactContext
            // sets one only in onHostResume; the call must not throw.
            new PVCPVimeoPlayerManager(new ReactApplicationContext(react)).playFullScreen("76979871");
        } finally {
            closed.release();
            server.stop(0);
        }
    }

    @Test
    public void youtubePlaysAndClosesInPortraitAtTheEnd() {
        ReactApplicationContext react = Host.react(Host.start(Host.AppActivity.class));
        PVCPYoutubePlayerManager manager = Host.module(react, PVCPYoutubePlayerManager.class);
        Intent intent = played(react, () -> manager.playFullScreen("dQw4w9WgXcQ", "api-key")).intent;
        assertEquals("dQw4w9WgXcQ", intent.getStringExtra("youtubeID"));
        assertEquals("api-key", intent.getStringExtra("apiToken"));

        // Runs once with the key, then with an empty one, on which the stub YouTubePlayerView
        // fails initialisation instead of playing to the end.
        for (Intent opened : new Intent[]{intent, new Intent(intent).putExtra("apiToken", "")}) {
            PVCPYoutubePlayerActivity player = open(PVCPYoutubePlayerActivity.class, opened);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(player.isFinishing());
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, player.getRequestedOrientation());
        }
        new PVCPYoutubePlayerManager(new ReactApplicationContext(react)).playFullScreen("dQw4w9WgXcQ", "api-key");
    }
}
