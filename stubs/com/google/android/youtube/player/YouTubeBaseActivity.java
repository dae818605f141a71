// Stand-in for the YouTube Android Player API, a device service that this machine does not have: a plain activity.
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
