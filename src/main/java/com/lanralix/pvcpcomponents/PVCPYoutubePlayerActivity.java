/*
 * Plays a YouTube video full screen through the YouTube Android Player API. onCreate builds a
 * layout holding a YouTubePlayerView, locks landscape and initializes the view with the "apiToken"
 * extra, using this activity as the listener. When initialization succeeds and the player was not
 * restored, the "youtubeID" extra is loaded and the activity finishes when the video ends. A
 * recoverable failure shows the service's dialog, and onActivityResult retries with the stored
 * token; any other failure restores portrait and finishes. Gaining window focus reapplies the same
 * fullscreen flags as the Vimeo player.
 */
package com.lanralix.pvcpcomponents;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

public class PVCPYoutubePlayerActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener
{
    private View _decorView;
    /**
     * Request code that links the recovery dialog to the retry in onActivityResult.
     */
    private static final int RECOVERY_REQUEST = 1;
    /**
     * Kept so that the retry after recovery can initialize again with the same token.
     */
    private String _apiToken;
    private YouTubePlayerView _youTubeView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this._decorView = getWindow().getDecorView();

        LinearLayout mainLayout = new LinearLayout(this);
        LinearLayout.LayoutParams mainLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        mainLayoutParams.gravity = Gravity.CENTER;
        mainLayout.setLayoutParams(mainLayoutParams);

        // Set up the video view and the video
        this._youTubeView = new YouTubePlayerView(this);

        LinearLayout.LayoutParams videoViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        videoViewParams.gravity = Gravity.CENTER;
        this._youTubeView.setLayoutParams(videoViewParams);
        mainLayout.addView(this._youTubeView);

        setContentView(mainLayout);

        PVCPOrientationManager.lockToLandscapeLeft(this);

        Intent playbackIntent = getIntent();
        Bundle playbackExtras = (playbackIntent == null) ? null : playbackIntent.getExtras();
        // Without extras nothing initializes the view, so the activity stays open with an empty
        // player.
        if (playbackExtras != null)
        {
            this._apiToken = playbackExtras.getString("apiToken");
            this._youTubeView.initialize(this._apiToken, this);
        }
    }

    @Override
    public void onDestroy()
    {
        this._youTubeView = null;
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            // To set the fullscreen options depending on the API level
            final int flags;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            {
                flags = this.getFullscreenFlagsImmersive();
            }
            else
            {
                flags = this.getFullscreenFlagsLegacy();
            }

            this._decorView.setSystemUiVisibility(flags);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result)
    {
        // A recoverable failure shows the service's dialog, answered in onActivityResult. Any other
        // one closes the player as its end does.
        if (result.isUserRecoverableError())
        {
            result.getErrorDialog(this, PVCPYoutubePlayerActivity.RECOVERY_REQUEST).show();
        }
        else
        {
            PVCPOrientationManager.lockToPortrait(this);
            finish();
        }
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, final YouTubePlayer player, boolean isRestored)
    {
        // A restored player keeps its earlier state, so the video is loaded only on a fresh
        // initialization.
        if (!isRestored)
        {
            Intent playerIntent = this.getIntent();
            // The id comes from the "youtubeID" extra set by PVCPYoutubePlayerManager.
            String youtubeId = playerIntent.getExtras().getString("youtubeID");

            // The fullscreen button is hidden because the activity is already fullscreen and in
            // landscape.
            player.setShowFullscreenButton(false);
            player.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener()
            {
                @Override
                public void onLoading() {}

                @Override
                public void onLoaded(String videoId) {}

                @Override
                public void onAdStarted() {}

                @Override
                public void onVideoStarted() {}

                @Override
                public void onVideoEnded()
                {
                    // The player is released before orientation is restored and the activity
                    // finishes.
                    player.release();
                    PVCPOrientationManager.lockToPortrait(PVCPYoutubePlayerActivity.this);
                    finish();
                }

                @Override
                public void onError(YouTubePlayer.ErrorReason errorReason) {}
            });
            // loadVideo starts playing the video as soon as it loads.
            player.loadVideo(youtubeId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Initialization is retried for any result code; a null token means it never ran, so
        // nothing is retried.
        if ((requestCode == PVCPYoutubePlayerActivity.RECOVERY_REQUEST) && (this._apiToken != null))
        {
            this._youTubeView.initialize(this._apiToken, this);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private int getFullscreenFlagsImmersive()
    {
        // Hides the status bar and lays content out behind it; IMMERSIVE_STICKY lets a swipe show
        // the system bars only briefly.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }

    private int getFullscreenFlagsLegacy()
    {
        // Same layout and status bar flags as the immersive set, without IMMERSIVE_STICKY.
        return View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN;
    }
}
