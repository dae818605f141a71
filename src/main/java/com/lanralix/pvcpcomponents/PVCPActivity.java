/*
 * Base React Native activity that, on creation, loads native libraries, optionally shows a boot
 * splash, starts the shared tools, cache and configuration manager with itself, and starts
 * AppCenter analytics and crash reporting from string resources. On start it locks the screen to
 * portrait through PVCPOrientationManager. It rebroadcasts each configuration change under that
 * manager's event name, so the manager's receiver can emit orientation events to JavaScript.
 * Incoming deep links can have their scheme rewritten before React sees them. It also holds
 * pending permission promises: addPermissionRequest stores one before a system request, and it is
 * settled when a result with the matching code arrives.
 */
package com.lanralix.pvcpcomponents;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.calendarevents.CalendarEventsPackage;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.soloader.SoLoader;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.lanralix.pvcpcore.PVCPApplicationTools;
import com.lanralix.pvcpcore.PVCPCache;
import com.lanralix.pvcpcore.PVCPString;
import com.zoontek.rnbootsplash.RNBootSplash;

import java.util.ArrayList;

/**
 * PVCPActivity Parent activity overriding android default one
 *
 * @package pvcpcomponents
 */
public abstract class PVCPActivity extends ReactActivity {

  /**
   * Pending permission requests matched by request code; an entry stays here until a result with
   * its code arrives, then it is settled and removed.
   */
  private ArrayList<PVCPActivity.PermissionRequest> permissionRequests = new ArrayList<>();

  /**
   * Parent Activity must set UI flags
   * @return {boolean}
   */
  protected abstract boolean mustSetUIFlangs();

  /**
   * Get Main Component Name
   * @return {String}
   */
  @Override
  protected String getMainComponentName() {
    return "";
  }

  /**
   * -1 means no launch screen, and onCreate then skips RNBootSplash.init; subclasses return a
   * drawable resource id to show the splash.
   */
  protected int getLaunchScreenDrawable() {
    return -1;
  }

  /**
   * Prefix of incoming deep links to rewrite in onNewIntent; an empty value here or in
   * getAppSchemeReplacement turns the rewrite off.
   */
  protected String getAppScheme() {
    return "";
  }

  protected String getAppSchemeReplacement() {
    return "";
  }

  /**
   * On Create Method
   * @param {Bundle} savedInstanceState
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Native library loading is set up before super.onCreate so the React setup it triggers can
    // load its libraries.
    SoLoader.init(this, false);
    super.onCreate(savedInstanceState);

    int launchScreenRes = this.getLaunchScreenDrawable();
    if(launchScreenRes != -1) {
        RNBootSplash.init(launchScreenRes, this);
    }

    // These managers receive the activity; PVCPConfigurationManager keeps it in a static field for
    // permission requests and the version lookup.
    PVCPApplicationTools.start(this);
    PVCPCache.start(this);
    PVCPConfigurationManager.start(this, this.mustSetUIFlangs());

    Application application = this.getApplication();
    String pkName = this.getPackageName();
    Resources res = this.getResources();

    // Identify AppCenter key and start
    String appCenterKey = res.getString(res.getIdentifier("pvcpappcenterkey", "string", pkName));
    // Both resources must exist in the app package, because getIdentifier yields 0 for a missing
    // name and getString(0) throws; only the exact value "1" enables crash reporting below.
    String appCenterCrash = res.getString(res.getIdentifier("pvcpappcentercrash", "string", pkName));

    // Verbose AppCenter logging in debug builds; otherwise only assert-level messages are logged.
    AppCenter.setLogLevel(PVCPApplicationTools.isDebug() ? Log.VERBOSE : Log.ASSERT);

    AppCenter.start(application, appCenterKey, Analytics.class, Crashes.class);
    Crashes.setEnabled(appCenterCrash.compareTo("1") == 0);

    // Hardware acceleration is forced on only for API levels above KitKat (19).
    if(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT){
      this.getWindow().setFlags(
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
          WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
      );
    }
  }
  
  /**
   * On Start Method
   */
  @Override
  protected void onStart() {
    super.onStart();
    // Portrait is reapplied on every start, so a lock set from JavaScript does not survive the
    // activity leaving the foreground and coming back.
    PVCPOrientationManager.lockToPortrait(this);
  }

  /**
   * onConfigurationChange
   * @param {Configuration} newConfig
   */
  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // The orientation manager's receiver reads the "newConfig" extra and emits to JavaScript only
    // when the orientation actually differs.
    Intent intent = new Intent(PVCPOrientationManager.ORIENTATION_DIDCHANGE_EVENT);
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  @Override
  public void onNewIntent(Intent intent) {
    if(intent != null && intent.getData() != null) {
      String link = intent.getData().toString();
      String scheme = getAppScheme();
      String newScheme = getAppSchemeReplacement();


      if(!PVCPString.isEmpty(scheme) && !PVCPString.isEmpty(newScheme) && !PVCPString.isEmpty(link) && link.startsWith(scheme)) {
        intent.setData(Uri.parse(link.replace(scheme, newScheme)));
      }
    }
    // The intent, rewritten or not, is always passed on to ReactActivity.
    super.onNewIntent(intent);
  }

  /**
   * Resolves or rejects the pending permission request matching the request code
   * @param requestCode
   * @param permissions
   * @param grantResults
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // The calendar package sees every result first, whatever the request code.
    CalendarEventsPackage.onRequestPermissionsResult(requestCode, permissions, grantResults);
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // granted starts true, so an empty grantResults array resolves the promise; the inner loop
    // stops at the first denied entry.
    boolean granted = true;
    // Only the first pending request with this code is settled; removal is followed directly by
    // break, so the loop never advances the iterator after the list changes.
    for (PVCPActivity.PermissionRequest request : this.permissionRequests) {
      if (request.getCode() == requestCode) {
        for (int i = 0, len = grantResults.length; i < len && granted; i++) {
          granted &= (grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        if (granted) {
          request.resolve();
        } else {
          request.reject();
        }
        // Dropping the promise reference means resolve or reject must not be called on this
        // request again.
        request.reset();
        this.permissionRequests.remove(request);
        break;
      }
    }
  }

  /**
   * Must run before ActivityCompat.requestPermissions with the same code; otherwise the result
   * finds no entry and the promise is never settled.
   */
  public void addPermissionRequest(int code, Promise promise) {
    PVCPActivity.PermissionRequest request = new PVCPActivity.PermissionRequest(code, promise);
    this.permissionRequests.add(request);
  }


  /**
   * PVCPActivity::PermissionRequest
   */
  protected class PermissionRequest {
    /**
     * Request code compared against the requestCode of onRequestPermissionsResult.
     */
    private int code = 0;
    private Promise promise = null;

    public PermissionRequest(int code, Promise promise) {
      this.setCode(code);
      this.setPromise(promise);
    }

    public int getCode() {
      return code;
    }

    public void reset() {
      this.setPromise(null);
    }

    public void reject() {
      // Rejects with error code "0"; this needs the promise, so it has to run before reset.
      this.promise.reject("0", "Permission denied");
    }

    public void resolve() {
      this.promise.resolve(true);
    }

    public void setCode(int code) {
      this.code = code;
    }

    public void setPromise(Promise promise) {
      this.promise = promise;
    }
  }
}
