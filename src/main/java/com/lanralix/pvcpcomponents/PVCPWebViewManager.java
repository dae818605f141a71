/*
 * React Native view manager, registered as "PVCPWebView", that wraps an Android WebView. Content
 * comes in through the html and url props or through commands sent by id to receiveCommand.
 * Navigation state reaches JavaScript as onNavigationStateChange events, built by createEvent and
 * sent by notifyEvent. The inner PVCPWebViewClient turns the page's navigations to custom-prefixed
 * URLs into named direct events whose payload is the text after the prefix. It also passes
 * app-scheme links to the hosting PVCPActivity and blanks Ogone requests while ogoneEject is set.
 * Every event name sent must also be registered in getExportedCustomDirectEventTypeConstants.
 */
package com.lanralix.pvcpcomponents;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.lanralix.pvcpcore.PVCPString;

import java.net.URLDecoder;
import java.util.Map;

public class PVCPWebViewManager extends ViewGroupManager<WebView>
{
    /**
     * Command ids; getCommandsMap maps JavaScript names to these values and receiveCommand
     * switches on them, so the two must stay in step.
     */
    private static final int GO_BACK = 1;
    private static final int GO_FORWARD = 2;
    private static final int RELOAD = 3;
    private static final int SETHTML = 4;
    private static final int SETURL = 5;
    private static final int STOPLOADING = 6;
    /**
     * Direct event names; each is registered under the same registrationName, so JavaScript
     * receives it through a prop of that exact name.
     */
    private static final String ON_ACTIVITIES_BOOKED = "onActivitiesBooked";
    private static final String ON_BACK = "onCantGoBack";
    private static final String ON_BASKET = "onBasketChange";
    private static final String ON_ETICKET = "onETicketReady";
    private static final String ON_FORWARD = "onCantGoForward";
    private static final String ON_GO_TO_PAYMENT = "onGoToPayment";
    private static final String ON_GO_TO_TICKETS = "onGoToTickets";
    private static final String ON_NATIVE_SCREEN = "onNativeScreenLoad";
    private static final String ON_STATE = "onNavigationStateChange";
    private static final String ON_TITLE = "onTitleChange";
    private static final String ON_VILLA_NUMBER_CHANGED = "onVillaNumberChanged";
    /**
     * URL prefixes the page navigates to as signals; shouldOverrideUrlLoading matches them with
     * startsWith and treats the rest of the URL as the payload.
     */
    private static final String ACTIVITIES_BOOKED = "webviewpushbasketactivities://";
    private static final String CHANGE_BASKET = "webviewpushbasketquantity://";
    private static final String CHANGE_TITLE = "webviewpushtitle://";
    private static final String ETICKET_READY = "eticketisready://";
    private static final String GO_TO_PAYMENT = "gotopayment://";
    private static final String GO_TO_TICKETS = "webviewpushtickets://";
    private static final String LOAD_NATIVE_SCREEN = "webviewpushnativescene://";
    private static final String VILLA_NUMBER_CHANGED = "webviewpushvillalabel://";
    /**
     * Compared with startsWith against every intercepted request URL while eject is on.
     */
    private static final String OGONE_BASE_URL = "https://secure.ogone.com";

    /**
     * This field belongs to the manager, so every WebView created by this manager instance shares
     * it.
     */
    private boolean _ogoneEject;

    public PVCPWebViewManager()
    {
        // Eject starts off, so Ogone requests load normally until the prop sets it.
        this._ogoneEject = false;
    }

    @ReactProp(name = "html")
    public void setHtml(WebView view, String source)
    {
        // Uses the same load call as the setHtml command, but the prop loads even an empty string,
        // while the command skips empty input.
        view.loadDataWithBaseURL(null, source, "text/html", "utf-8", null);
    }

    @ReactProp(name = "url")
    public void setUrl(WebView view, String newUrl)
    {
        // Loads whatever string arrives, unlike the setUrl command, which ignores empty input.
        view.loadUrl(newUrl);
    }

    @ReactProp(name = "ogoneEject")
    public void setOgoneEject(WebView view, boolean ogoneEject)
    {
        // The flag is read on each intercepted request, so a change affects only requests made
        // after it.
        this._ogoneEject = ogoneEject;
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants()
    {
        // Example: notifyEvent(..., "onBasketChange", ...) reaches the JavaScript prop
        // onBasketChange, because registrationName equals the event name.
        return MapBuilder.builder()
                .put(PVCPWebViewManager.ON_ACTIVITIES_BOOKED, MapBuilder.of("registrationName", PVCPWebViewManager.ON_ACTIVITIES_BOOKED))
                .put(PVCPWebViewManager.ON_BACK, MapBuilder.of("registrationName", PVCPWebViewManager.ON_BACK))
                .put(PVCPWebViewManager.ON_BASKET, MapBuilder.of("registrationName", PVCPWebViewManager.ON_BASKET))
                .put(PVCPWebViewManager.ON_ETICKET, MapBuilder.of("registrationName", PVCPWebViewManager.ON_ETICKET))
                .put(PVCPWebViewManager.ON_FORWARD, MapBuilder.of("registrationName", PVCPWebViewManager.ON_FORWARD))
                .put(PVCPWebViewManager.ON_GO_TO_PAYMENT, MapBuilder.of("registrationName", PVCPWebViewManager.ON_GO_TO_PAYMENT))
                .put(PVCPWebViewManager.ON_GO_TO_TICKETS, MapBuilder.of("registrationName", PVCPWebViewManager.ON_GO_TO_TICKETS))
                .put(PVCPWebViewManager.ON_NATIVE_SCREEN, MapBuilder.of("registrationName", PVCPWebViewManager.ON_NATIVE_SCREEN))
                .put(PVCPWebViewManager.ON_STATE, MapBuilder.of("registrationName", PVCPWebViewManager.ON_STATE))
                .put(PVCPWebViewManager.ON_TITLE, MapBuilder.of("registrationName", PVCPWebViewManager.ON_TITLE))
                .put(PVCPWebViewManager.ON_VILLA_NUMBER_CHANGED, MapBuilder.of("registrationName", PVCPWebViewManager.ON_VILLA_NUMBER_CHANGED))
                .build();
    }

    @Nullable
    @Override
    public Map<String, Integer> getCommandsMap()
    {
        return MapBuilder.of(
                "goBack", PVCPWebViewManager.GO_BACK,
                "goForward", PVCPWebViewManager.GO_FORWARD,
                "reload", PVCPWebViewManager.RELOAD,
                "setHtml", PVCPWebViewManager.SETHTML,
                "setUrl", PVCPWebViewManager.SETURL,
                "stopLoading", PVCPWebViewManager.STOPLOADING
        );
    }

    @Override
    protected WebView createViewInstance(ThemedReactContext reactContext)
    {
        // Each view is set up with a navigation client, a chrome client and fixed settings.
        WebView webView = new WebView(reactContext);
        webView.setVerticalScrollBarEnabled(false);
        // The current activity must be a PVCPActivity; the client keeps it so app-scheme links can
        // be handed to it.
        webView.setWebViewClient(new PVCPWebViewClient((PVCPActivity)reactContext.getCurrentActivity()));
        webView.setWebChromeClient(new PVCPWebViewChromeClient());

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage are on for the web pages; wide viewport with overview mode
        // fits the page to the view's width, and all zooming is off.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setUseWideViewPort(true);
        webSettings.setDomStorageEnabled(true);

        return webView;
    }

    @Override
    public void receiveCommand(final WebView webView, int commandType, @Nullable ReadableArray args)
    {
        switch (commandType)
        {
            case PVCPWebViewManager.GO_BACK:
                // With no history to go back to, JavaScript receives onCantGoBack carrying the
                // current state instead.
                if (webView.canGoBack())
                {
                    webView.goBack();

                    // The Handler uses the calling thread's looper and defers the state event
                    // until after this command returns, so canGoBack and url are read after goBack
                    // has been issued; loading is reported as false.
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PVCPWebViewManager.this.notifyNavigationStateChange(webView, false, 0, null);
                        }
                    });
                }
                else
                {
                    this.notifyEvent(webView, PVCPWebViewManager.ON_BACK, this.createEvent(webView, false, 0, null));
                }
                break;
            case PVCPWebViewManager.GO_FORWARD:
                if (webView.canGoForward())
                {
                    webView.goForward();

                    // Same deferral as for goBack, read after goForward has been issued.
                    new Handler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            PVCPWebViewManager.this.notifyNavigationStateChange(webView, false, 0, null);
                        }
                    });
                }
                else
                {
                    // With no forward history, JavaScript receives onCantGoForward carrying the
                    // current state.
                    this.notifyEvent(webView, PVCPWebViewManager.ON_FORWARD, this.createEvent(webView, false, 0, null));
                }
                break;
            case PVCPWebViewManager.RELOAD:
                webView.reload();
                break;
            case PVCPWebViewManager.SETHTML:
                {
                    // The first argument holds the HTML; a null or empty string loads nothing.
                    String htmlSource = args.getString(0);
                    if (!PVCPString.isEmpty(htmlSource))
                    {
                        webView.loadDataWithBaseURL(null, htmlSource, "text/html", "utf-8", null);
                    }
                }
                break;
            case PVCPWebViewManager.SETURL:
                {
                    // The first argument holds the URL; a null or empty string loads nothing.
                    String htmlUrl = args.getString(0);
                    if (!PVCPString.isEmpty(htmlUrl))
                    {
                        webView.loadUrl(htmlUrl);
                    }
                }
                break;
            case PVCPWebViewManager.STOPLOADING:
                webView.stopLoading();
                break;
            default:
                break;
        }
    }

    /**
     * Every event carries "url", the URL of the page that the view itself holds.
     */
    private WritableMap createEvent(WebView webView, boolean isLoading, int statusCode, String errorMessage)
    {
        // Example: a call with (false, 0, null) gives loading false, errorCode 0 and
        // errorDescription "", which is what every caller except onReceivedError passes.
        WritableMap event = Arguments.createMap();

        event.putBoolean("canGoBack", webView.canGoBack());
        event.putBoolean("canGoForward", webView.canGoForward());
        event.putInt("errorCode", statusCode);
        event.putString("errorDescription", (errorMessage == null) ? "" : errorMessage);
        event.putBoolean("loading", isLoading);
        event.putString("url", webView.getUrl());

        return event;
    }

    private void notifyEvent(WebView webView, String eventName, WritableMap event)
    {
        // The view's context is the ThemedReactContext it was created with, so the cast holds; the
        // event is addressed to the view by its React tag.
        ReactContext reactContext = ((ReactContext)webView.getContext());
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(webView.getId(), eventName, event);
    }

    private void notifyNavigationStateChange(WebView webView, boolean isLoading, int statusCode, String errorMessage)
    {
        // Always sent under onNavigationStateChange, with the full state from createEvent.
        WritableMap event = this.createEvent(webView, isLoading, statusCode, errorMessage);
        this.notifyEvent(webView, PVCPWebViewManager.ON_STATE, event);
    }

    @Override
    public String getName()
    {
        return "PVCPWebView";
    }

    private class PVCPWebViewClient extends WebViewClient
    {
        /**
         * Host activity used to read the app scheme and receive intents for app-scheme links.
         */
        private final PVCPActivity _activity;

        PVCPWebViewClient(PVCPActivity activity)
        {
            this._activity = activity;
        }

        @Nullable
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            // When eject is enabled, Ogone urls get an empty page.
            if (PVCPWebViewManager.this._ogoneEject && url.startsWith(PVCPWebViewManager.OGONE_BASE_URL))
            {
                return new WebResourceResponse("text/html", "UTF-8", null);
            }
            // Every other request, and every request while eject is off, goes through the default
            // handling.
            return super.shouldInterceptRequest(view, url);
        }

        /**
         * The app-scheme and custom-prefix branches return true, so the WebView does not go on to
         * load those URLs itself.
         */
        @Override
        public boolean shouldOverrideUrlLoading(final WebView webView, final String webUrl)
        {
            // If the url starts with our app scheme, hand it to the activity as a new intent. An app
            // without a scheme keeps its ordinary URLs, as PVCPActivity.onNewIntent does.
            if (!PVCPString.isEmpty(this._activity.getAppScheme()) && webUrl.startsWith(this._activity.getAppScheme()))
            {
                // The link becomes an ACTION_VIEW intent passed straight to the activity's
                // onNewIntent, as if the app had been opened with it.
                Intent appOpenIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(webUrl));
                this._activity.onNewIntent(appOpenIntent);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.ACTIVITIES_BOOKED))
            {
                String jsonActivities = URLDecoder.decode(webUrl.substring(PVCPWebViewManager.ACTIVITIES_BOOKED.length()));

                WritableMap activitiesEvent = Arguments.createMap();
                activitiesEvent.putString("activities", jsonActivities);

                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_ACTIVITIES_BOOKED, activitiesEvent);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.CHANGE_BASKET))
            {
                String basketItems = webUrl.substring(PVCPWebViewManager.CHANGE_BASKET.length());

                WritableMap basketEvent = Arguments.createMap();
                basketEvent.putString("items", basketItems);

                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_BASKET, basketEvent);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.CHANGE_TITLE))
            {
                // The payload is sent raw as "titleID".
                String titleId = webUrl.substring(PVCPWebViewManager.CHANGE_TITLE.length());

                WritableMap titleEvent = Arguments.createMap();
                titleEvent.putString("titleID", titleId);

                // The state event goes out before the title event, so JavaScript sees loading end
                // first.
                PVCPWebViewManager.this.notifyNavigationStateChange(webView, false, 0, null); // disables the loading.
                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_TITLE, titleEvent);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.ETICKET_READY))
            {
                String ready = webUrl.substring(PVCPWebViewManager.ETICKET_READY.length());

                if (Boolean.parseBoolean(ready))
                {
                    // The ticket event carries no data map.
                    PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_ETICKET, null);
                }
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.GO_TO_PAYMENT))
            {
                // The payload is URL-decoded before being sent as "params".
                String jsonParams = URLDecoder.decode(webUrl.substring(PVCPWebViewManager.GO_TO_PAYMENT.length()));

                WritableMap paymentEvent = Arguments.createMap();
                paymentEvent.putString("params", jsonParams);

                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_GO_TO_PAYMENT, paymentEvent);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.GO_TO_TICKETS))
            {
                // Any text after this prefix is ignored; the event carries no data.
                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_GO_TO_TICKETS, null);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.LOAD_NATIVE_SCREEN))
            {
                // The screen key is sent raw, not decoded.
                String screenKey = webUrl.substring(PVCPWebViewManager.LOAD_NATIVE_SCREEN.length());

                WritableMap screenEvent = Arguments.createMap();
                screenEvent.putString("nativeScreenKey", screenKey);

                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_NATIVE_SCREEN, screenEvent);
                return true;
            }
            else if (webUrl.startsWith(PVCPWebViewManager.VILLA_NUMBER_CHANGED))
            {
                // The label is URL-decoded, so "%20" becomes a space.
                String villaLabel = URLDecoder.decode(webUrl.substring(PVCPWebViewManager.VILLA_NUMBER_CHANGED.length()));

                WritableMap villaEvent = Arguments.createMap();
                villaEvent.putString("villaLabel", villaLabel);

                PVCPWebViewManager.this.notifyEvent(webView, PVCPWebViewManager.ON_VILLA_NUMBER_CHANGED, villaEvent);
                return true;
            }
            else
            {
                // Any other URL goes through the default handling, which lets the WebView load it
                // itself.
                return super.shouldOverrideUrlLoading(webView, webUrl);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Reports loading false once the page has finished.
            PVCPWebViewManager.this.notifyNavigationStateChange(view, false, 0, null);
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Reports loading true as each page load starts.
            PVCPWebViewManager.this.notifyNavigationStateChange(view, true, 0, null);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Carries the WebView's error code and description into errorCode and
            // errorDescription, with loading false.
            PVCPWebViewManager.this.notifyNavigationStateChange(view, false, errorCode, description);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    private static class PVCPWebViewChromeClient extends WebChromeClient
    {
        /**
         * Adds no behaviour over the default chrome client.
         */
        public PVCPWebViewChromeClient()
        {
            super();
        }
    }
}
