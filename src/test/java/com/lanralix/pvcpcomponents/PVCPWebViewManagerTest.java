/*
 * Checks the web view that the components package creates. URLs with known prefixes are caught and
 * turned into named JavaScript events, app-scheme URLs go to the activity, and ogone requests can
 * be answered with an empty page. Commands load content or report what the view cannot do. A fresh
 * activity, React context, manager and view are built before each test, and the view's client is
 * read back from its Robolectric shadow.
 */
package com.lanralix.pvcpcomponents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PVCPWebViewManagerTest {
    private Host.AppActivity activity;
    private ReactApplicationContext react;
    private PVCPWebViewManager manager;
    private WebView view;
    private WebViewClient client;

    @Before
    public void createView() {
        activity = Host.start(Host.AppActivity.class);
        react = Host.react(activity);
        // The package's only view manager sits at index 0.
        manager = (PVCPWebViewManager) new PVCPComponentsPackage().createViewManagers(react).get(0);
        view = manager.createView(new ThemedReactContext(react, activity));
        client = shadowOf(view).getWebViewClient();
    }

    /**
     * Expects the client to swallow the URL, then returns the given key from the first payload
     * sent under that event, or null when the payload itself is null.
     */
    private Object sent(String url, String event, String key) {
        assertTrue(client.shouldOverrideUrlLoading(view, url));
        Map<?, ?> payload = Host.sent(react, event).get(0);
        return payload == null ? null : payload.get(key);
    }

    @Test
    public void prefixUrlsBecomeEventsWithTheirPayloads() {
        // Some payloads arrive URL-decoded, such as the activities JSON and the villa label, while
        // the basket quantity is passed on still encoded.
        assertEquals("{\"a\":1}", sent("webviewpushbasketactivities://%7B%22a%22%3A1%7D", "onActivitiesBooked", "activities"));
        assertEquals("%5B1%5D", sent("webviewpushbasketquantity://%5B1%5D", "onBasketChange", "items"));
        assertEquals("home", sent("webviewpushtitle://home", "onTitleChange", "titleID"));
        // The title URL also sends a navigation state change with loading false.
        assertEquals(false, Host.sent(react, "onNavigationStateChange").get(0).get("loading"));
        assertEquals("{}", sent("gotopayment://%7B%7D", "onGoToPayment", "params"));
        assertEquals("villas", sent("webviewpushnativescene://villas", "onNativeScreenLoad", "nativeScreenKey"));
        assertEquals("A 12", sent("webviewpushvillalabel://A%2012", "onVillaNumberChanged", "villaLabel"));
        // With a null key, this only checks that onGoToTickets was sent; no value comes back.
        assertNull(sent("webviewpushtickets://", "onGoToTickets", null));

        // eticketisready with false is still swallowed but sends nothing; only true sends
        // onETicketReady.
        assertTrue(client.shouldOverrideUrlLoading(view, "eticketisready://false"));
        assertEquals(0, Host.sent(react, "onETicketReady").size());
        assertNull(sent("eticketisready://true", "onETicketReady", null));
    }

    @Test
    public void appSchemeUrlsGoToTheActivity() {
        // App-scheme links go to the activity with the rewritten URL and other links load in the
        // view. Neither sends a JavaScript event.
        assertTrue(client.shouldOverrideUrlLoading(view, "pvcpapp://villa/3"));
        assertEquals("https://app.test/villa/3", activity.getIntent().getDataString());
        assertFalse(client.shouldOverrideUrlLoading(view, "https://site.test/"));
        assertEquals(0, react.getJSCalls().size());
    }

    /**
     * An app that keeps PVCPActivity's default, empty, app scheme
     */
    public static class NoSchemeActivity extends Host.AppActivity {
        @Override
        protected String getAppScheme() {
            return "";
        }
    }

    /**
     * With an empty app scheme, ordinary pages must not be caught by an empty-prefix match, while
     * known prefixes still are.
     */
    @Test
    public void appsWithoutASchemeKeepLoadingTheirPages() {
        NoSchemeActivity plain = Host.start(NoSchemeActivity.class);
        WebView page = manager.createView(new ThemedReactContext(Host.react(plain), plain));
        assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "https://site.test/"));
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "webviewpushtickets://"));
    }

    @Test
    public void ogonePagesAreEmptiedWhileEjecting() {
        String ogone = "https://secure.ogone.com/ncol/prod/orderstandard.asp";
        // Before ogone eject is set, the request passes through untouched, shown by a null
        // response.
        assertNull(client.shouldInterceptRequest(view, ogone));
        manager.setOgoneEject(view, true);
        WebResourceResponse empty = client.shouldInterceptRequest(view, ogone);
        assertEquals("text/html", empty.getMimeType());
        // While ejecting, ogone requests get a text/html response with no body, and other URLs
        // still pass through.
        assertNull(empty.getData());
        assertNull(client.shouldInterceptRequest(view, "https://site.test/"));
    }

    @Test
    public void commandsDriveTheViewAndReportWhatCannotBeDone() {
        Map<String, Integer> commands = manager.getCommandsMap();
        manager.setUrl(view, "https://site.test/villas");
        // goBack with no history sends onCantGoBack, carrying canGoBack false and the current URL,
        // instead of navigating.
        manager.receiveCommand(view, commands.get("goBack"), null);
        Map<?, ?> cantGoBack = Host.sent(react, "onCantGoBack").get(0);
        assertEquals(false, cantGoBack.get("canGoBack"));
        assertEquals("https://site.test/villas", cantGoBack.get("url"));
        manager.receiveCommand(view, commands.get("goForward"), null);
        assertEquals(1, Host.sent(react, "onCantGoForward").size());

        // Command args are read through a lambda that returns the same string for any index.
        manager.receiveCommand(view, commands.get("setUrl"), index -> "https://site.test/map");
        assertEquals("https://site.test/map", shadowOf(view).getLastLoadedUrl());
        manager.receiveCommand(view, commands.get("setHtml"), index -> "<p>villa #12</p>");
        assertEquals("<p>villa #12</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);
        // An empty HTML string is ignored, so the last loaded data stays the previous page.
        manager.receiveCommand(view, commands.get("setHtml"), index -> "");
        assertEquals("<p>villa #12</p>", shadowOf(view).getLastLoadDataWithBaseURL().data);

        // A started page followed by an error gives two navigation state events: first one with
        // loading true, then one carrying the error code and description.
        client.onPageStarted(view, "https://site.test/map", null);
        client.onReceivedError(view, -2, "offline", "https://site.test/map");
        Map<?, ?> error = Host.sent(react, "onNavigationStateChange").get(1);
        assertEquals("offline", error.get("errorDescription"));
        assertEquals(-2, error.get("errorCode"));
        assertEquals(true, Host.sent(react, "onNavigationStateChange").get(0).get("loading"));
    }
}
